/*
 * Splits a tag list into pages of a fixed size, each page a grid inside a view pager, with a radio
 * group acting as the page indicator. setData builds every page and must be called before any
 * paging. onPageSelected keeps the checked radio button and the current page index in step, and
 * grid clicks use that index to map a cell back to an item in the full list.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanOrderHotTag;
import com.oblanix.user.ui.adapter.ImageTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页网格展示框
 */
public class ViewPagerGrid extends FrameLayout implements ViewPager.OnPageChangeListener {
    public interface ViewPagerItemClick {
        public void viewPagerItemClick(BeanOrderHotTag entity);
    }

    InnerViewPager viewPager;
    RadioGroup l_radio;
    List<BeanOrderHotTag> data;
    ViewPagerItemClick callback;
    private NewBuyViewPagerAdapter adapter;
    private List<View> mLists;
    /**
     * Index of the page last selected; grid clicks add it to the cell position to find the item.
     */
    int index = 0;

    public ViewPagerGrid(Context context) {
        super(context);
    }

    public ViewPagerGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(ViewPagerItemClick call, List<BeanOrderHotTag> list, final float count, int coloum) {
        this.callback = call;
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.new_viewpage_lay, null);
        viewPager = (InnerViewPager) contentView.findViewById(R.id.l_page);
        l_radio = (RadioGroup) contentView.findViewById(R.id.l_radio);
        // Float division counts a partial page: 10 items with count 8 gives ceil(1.25) = 2 pages.
        // Page i reveals radio child i, so the radio group must hold at least that many children.
        int pagenum = (int) Math.ceil(list.size() / count);
        this.data = list;
        this.index = 0;
        mLists = new ArrayList<View>();
        for (int i = 0; i < pagenum; i++) {
            l_radio.getChildAt(i).setVisibility(View.VISIBLE);
            InnerGridView mGrid = (InnerGridView) LayoutInflater.from(getContext()).inflate(R.layout.l_grid, null);
            mGrid.setAdapter(new ImageTextAdapter(getContext(), this.data, i, (int) count));
            mGrid.setNumColumns(coloum);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Maps a cell to the full list by the current page: page 1, count 8, position
                    // 2 gives item 10.
                    callback.viewPagerItemClick(data.get((int) (index * count + position)));
                }
            });
            mLists.add(mGrid);
        }
        adapter = new NewBuyViewPagerAdapter(mLists);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(this);
        l_radio.check(l_radio.getChildAt(0).getId());
        // Each call to setData inflates and adds one more content view to this layout.
        this.addView(contentView);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        l_radio.check(l_radio.getChildAt(arg0).getId());
        this.index = arg0;
    }
}
