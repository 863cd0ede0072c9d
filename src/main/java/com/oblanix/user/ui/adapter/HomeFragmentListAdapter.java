/*
 * Builds the home screen list from HomeFragmentListBean rows, each drawn either as a one- or
 * two-image banner (TYPE_IMG) or as a titled grid of BeanSelect entries (TYPE_GRID), with the row
 * type read from the bean's tag. Banner sizes come from the screen width measured once in the
 * constructor. Taps go back through ItemCallBack: banner images report the whole bean plus whether
 * the first image was tapped, and grid cells report the chosen BeanSelect. The row position is
 * stored in view tags, so listeners on recycled views look up the row they currently show.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.HomeFragmentListBean;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.view.IconfontTextView;
import com.oblanix.user.ui.view.InnerGridView;

import java.util.List;

/**
 * 首页 listview adapter
 * <p>
 * list 有两种格式：图片 (TYPE_IMG) 与 网格 (TYPE_GRID)
 */
public class HomeFragmentListAdapter extends BaseListAdapter<HomeFragmentListBean> {
    /**
     * getItemViewType returns the bean's tag directly, so each bean's tag must be one of these two
     * values, below getViewTypeCount().
     */
    public static final int TYPE_IMG = 0;
    public static final int TYPE_GRID = 1;
    private static final int ITEM_LAYOUT_TYPE_COUNT = 2;
    int witdh;
    int height;
    private Context context;
    ItemCallBack itemCallBack;
    NewhotTextViewAdapter adapter;

    public HomeFragmentListAdapter(Context context, ItemCallBack itemCallBack) {
        witdh = context.getResources().getDisplayMetrics().widthPixels;
        // Banner height is 18.75% of the screen width, e.g. a 1080 px wide screen gives (int)
        // 202.5 = 202 px.
        height = (int) (witdh * 0.1875F);
        this.context = context;
        this.itemCallBack = itemCallBack;
        setLayoutInflater(LayoutInflater.from(context));
    }

    /**
     * Replaces the data through the base class and then redraws the list at once.
     */
    @Override
    public void update(List<HomeFragmentListBean> list) {
        super.update(list);
        notifyDataSetChanged();
    }

    public void addItem(HomeFragmentListBean item) {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getTag();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_LAYOUT_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final HomeFragmentListBean bean = data.get(position);

        if (getItemViewType(position) == TYPE_IMG) {
            // 图文类型
            ImageViewHolder holder;
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = inflater.inflate(R.layout.item_home_fragment_img, null);

                holder.firstImage = (ImageView) convertView.findViewById(R.id.img_1);
                holder.secondImage = (ImageView) convertView.findViewById(R.id.img_2);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // The first image's params are edited in place, and its height is reset on every bind,
            // so a recycled view always gets the banner height.
            LinearLayout.LayoutParams firstImageParam = (LinearLayout.LayoutParams) holder.firstImage.getLayoutParams();
            firstImageParam.height = height;   //imageview height

            // With two or more items, only the first two are shown; each image takes half the
            // screen width, e.g. 1080 / 2 = 540 px.
            if (bean.getItems().size() > 1) {
                if (!TextUtils.isEmpty(bean.getItems().get(1).getLogo())) {
                    ImageLoader2.loadWithPlaceholder(context, bean.getItems().get(1)
                            .getLogo(), holder.secondImage, R.drawable.image_bg_n);
                }
                // 有对应的图片数据
                firstImageParam.width = witdh / 2;

                holder.secondImage.setVisibility(View.VISIBLE);
                holder.firstImage.setLayoutParams(firstImageParam);
                firstImageParam.setMargins(1, 0, 0, 0);
                // The same LayoutParams object, now with a 1 px left margin, is handed to the
                // second image so both share the width and height.
                holder.secondImage.setLayoutParams(firstImageParam);
                // The position is kept on the views so the click listeners read the row from data
                // at click time rather than capturing it.
                holder.firstImage.setTag(position);
                holder.secondImage.setTag(position);

                holder.secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemCallBack.IitemImgCallBack(data.get((int) v.getTag()), false);
                    }
                });

                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemCallBack.IitemImgCallBack(data.get((int) v.getTag()), true);
                    }
                });
            } else if (bean.getItems().size() == 1) {
                holder.secondImage.setVisibility(View.GONE);
                firstImageParam.width = witdh;
                firstImageParam.setMargins(0, 0, 0, 0);
                holder.firstImage.setLayoutParams(firstImageParam);

                holder.firstImage.setTag(position);
                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemCallBack.IitemImgCallBack(data.get((int) v.getTag()), true);
                    }
                });
            }
            // The first item's logo is loaded for both layouts, so a TYPE_IMG bean needs at least
            // one item; an empty logo leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(bean.getItems().get(0).getLogo())) {
                ImageLoader2.loadWithPlaceholder(context, bean.getItems().get(0).getLogo(),
                        holder.firstImage, R.drawable.image_bg_n);
            }
        } else if (getItemViewType(position) == TYPE_GRID) {
            GridViewHolder holder;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = inflater.inflate(R.layout.item_home_fragment_girdlist, null);

                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.grid = (InnerGridView) convertView.findViewById(R.id.l_gird);
                holder.icon = (IconfontTextView) convertView.findViewById(R.id.tv_icon);
                holder.grid.setIsNeedLine(true);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }

            // Color.parseColor expects a color string such as "#RRGGBB"; when the bean gives no
            // color, the icon keeps the color it already had.
            if (!TextUtils.isEmpty(bean.getColor())) {
                holder.icon.setTextColor(Color.parseColor(bean.getColor()));
            }

            // A new inner adapter is created on each bind, and this field holds only the one made
            // most recently.
            adapter = new NewhotTextViewAdapter(context);
            adapter.update(bean.getItems());
            holder.title.setText(bean.getTitle());
            holder.grid.setAdapter(adapter);
            holder.grid.setTag(position);

            // The grid's tag gives the outer list row, and the inner click position indexes into
            // that row's items.
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int listPosition = (int) parent.getTag();
                    BeanSelect select = data.get(listPosition).getItems().get(position);
                    itemCallBack.IitemCallBack(select);
                }
            });
        }

        return convertView;
    }

    /**
     * Implemented by the screen hosting the list to receive taps on banner images and on grid
     * cells.
     */
    public interface ItemCallBack {
        void IitemImgCallBack(HomeFragmentListBean Listen, boolean isFirst);

        void IitemCallBack(BeanSelect bean);
    }

    class GridViewHolder {
        TextView title;
        IconfontTextView icon;
        InnerGridView grid;
    }

    class ImageViewHolder {
        ImageView firstImage;
        ImageView secondImage;
    }
}
