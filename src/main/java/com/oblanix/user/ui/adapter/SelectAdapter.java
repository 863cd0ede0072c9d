/*
 * Lists BeanSelect names as single text rows and can force one text colour on all of them. The
 * list redraws whenever update is called.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanSelect;

import java.util.List;

public class SelectAdapter extends BaseListAdapter<BeanSelect> {


    Context context;
    /**
     * -1 keeps the layout's own text colour. Any other value is treated as a colour resource id
     * and resolved through getResources().getColor.
     */
    int textcolor=-1;

    public SelectAdapter(Context contetx) {
        this.context = contetx;
        setLayoutInflater(LayoutInflater.from(contetx));
    }
    public SelectAdapter(Context contetx,int color) {
        this.context = contetx;
        this.textcolor=color;
        setLayoutInflater(LayoutInflater.from(contetx));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_select, null);
            textView = (TextView) convertView.findViewById(R.id.tv_item);
            // The TextView itself is the tag, so a recycled row reaches it without a lookup.
            convertView.setTag(textView);

        }else{
            textView = (TextView) convertView.getTag();
        }
        if(textcolor!=-1){
            textView.setTextColor(context.getResources().getColor(textcolor));
        }

        textView.setText(data.get(position).getName());

        return convertView;
    }
    @Override
    public void update(List<BeanSelect> items) {
        super.update(items);
        notifyDataSetChanged();
    }
    @Override
    public BeanSelect getItem(int position) {
        // Returns the typed bean straight from the inherited data list; the position must be in
        // range.
        return data.get(position);
    }

}
