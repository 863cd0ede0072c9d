/*
 * Shows review phrases as standalone text chips: green with white text when selected, and plain
 * with grey text otherwise.
 */
package com.oblanix.user.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanSelect;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseListAdapter<BeanSelect> {


    private Context context;

    public ReviewAdapter(Context context) {
        super();
        this.context = context;
    }


    /**
     * Each string becomes a selected BeanSelect whose id is its index as text, so {"Good","Fast"}
     * yields ids "0" and "1", both selected.
     */
    public void setData(String[] rvs) {
        List<BeanSelect> beans = new ArrayList<BeanSelect>();

        for (int i = 0; i < rvs.length; i++) {
            beans.add(new BeanSelect("" + i, rvs[i], true));
        }
        update(beans);
    }

    /**
     * A new TextView is inflated for every position instead of reusing convertView, which is what
     * the ViewHolder lint suppression covers.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView = (TextView) inflater.inflate(R.layout.item_text_review, null);
        final BeanSelect bean = data.get(position);
        textView.setText(bean.getName());

        if (bean.isSelect()) {
            textView.setBackgroundResource(R.drawable.dot_green_rec);
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.dot_normal);
            textView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        return textView;
    }

}
