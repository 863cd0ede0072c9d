/*
 * Lists surcharge records, each as a name and a currency-prefixed amount, in one of two row
 * layouts chosen by the type given at construction. The list passed in is held by reference, so
 * getCount and getView follow its current contents.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.network.Entity.StringRecord;

import java.util.ArrayList;

public class SurchargeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<StringRecord> surList;

    /**
     * 1 selects surcharge_listview_item and 2 selects surcharge_listview_emall_item.
     */
    private int mType;

    public SurchargeAdapter(Context context,
                            ArrayList<StringRecord> surList, int type) {
        mContext = context;
        this.surList = surList;
        mLayoutInflater = LayoutInflater.from(mContext);
        mType = type;
    }

    @Override
    public int getCount() {
        return surList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return surList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurchargeViewHolder holder;
        // Both layouts need tv_surcharge_name and tv_surcharge_value, because the holder is filled
        // from the same ids either way.
        if(convertView == null){
            View temp = null;
            switch (mType){
                case 1:
                    temp = mLayoutInflater.inflate(R.layout.surcharge_listview_item, null);
                    break;
                case 2:
                    temp = mLayoutInflater.inflate(R.layout.surcharge_listview_emall_item, null);
                    break;
            }

            holder = new SurchargeViewHolder();
            holder.nameView = (TextView)temp.findViewById(R.id.tv_surcharge_name);
            holder.valueView = (TextView)temp.findViewById(R.id.tv_surcharge_value);
            temp.setTag(holder);
            convertView = temp;
        }else{
            holder = (SurchargeViewHolder)convertView.getTag();
        }

        StringRecord surcharge = surList.get(position);
        // The record's value is shown as the name and its label as the amount, e.g. a label of
        // 2.00 shows as the currency symbol followed by 2.00.
        holder.nameView.setText(surcharge.getValue());
        holder.valueView.setText(CurrencyFormat.getCurrencySymbol(mContext) + surcharge.getLabel());
        return convertView;
    }

    private class SurchargeViewHolder{
        TextView nameView;
        TextView valueView;
    }
}
