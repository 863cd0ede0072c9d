/*
 * Supplies the text cells for the grid rows of HomeFragmentListAdapter, showing each BeanSelect's
 * name in a TextView; update redraws the grid right after the data is replaced.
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

public class NewhotTextViewAdapter extends BaseListAdapter<BeanSelect> {

    private Context context;

    public NewhotTextViewAdapter(Context context) {
        this.context = context;
        setLayoutInflater(LayoutInflater.from(context));
    }

    @Override
    public void update(List<BeanSelect> list) {
        super.update(list);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView text;
        if (convertView == null) {
            // The root of item_hot_textview_new must be a TextView. The view is set as its own
            // tag, so the recycled branch gets back the very view passed in.
            text = (TextView) inflater.inflate(R.layout.item_hot_textview_new, null);
            text.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(data.get(position).getName());
        return text;
    }
}
