/*
 * Feeds a grid of shop goods: put appends items and resetData removes them all. A separate cart
 * snapshot from setShoppingCartData supplies the quantity badge on each product image. getView
 * sizes each image to a third of the screen width, loads its resized photo, and prints the price
 * and original price. It also shows the first tag segment. Cells are recycled through a
 * GridItemHolder kept as the view's tag.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.AppUtils;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.view.ItemBadgeView;

import java.util.ArrayList;
import java.util.List;

public class ShopGridListAdapter extends BaseAdapter implements Filterable {

    private List<ShopGoodsItem> mCurrentList = new ArrayList<ShopGoodsItem>();
    private List<ShoppingCart> mShoppingCartProducts;
    private LayoutInflater mInflater;
    private Context mContext;
    private String LastStatue;

    public ShopGridListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the cart snapshot with a fresh list. A null array leaves it empty, so every count
     * becomes 0.
     */
    public void setShoppingCartData(ShoppingCart[] ProductIds) {
        mShoppingCartProducts = new ArrayList<ShoppingCart>();
        if (ProductIds != null) {
            for (ShoppingCart ProductId : ProductIds) {
                mShoppingCartProducts.add(ProductId);
            }
        }
    }

    /**
     * Linear search that returns the quantity of the first cart entry with a matching product id.
     * With cart [{P1, 3}], "P1" gives 3 and "P2" gives 0, as does any lookup made before
     * setShoppingCartData. Every cart entry needs a non-null product id.
     */
    public int getShoppingCartCount(String ProductId) {
        int count = 0;
        if (mShoppingCartProducts != null) {
            for (ShoppingCart sc : mShoppingCartProducts) {
                if (sc.getProductId().equals(ProductId)) {
                    count = sc.getNumbers();
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Appends without notifying; the grid redraws only after notifyDataSetChanged.
     */
    public void put(ShopGoodsItem ShopGoodsItem) {
        mCurrentList.add(ShopGoodsItem);
    }

    @Override
    public int getCount() {
        return mCurrentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCurrentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not survive resetData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopGoodsItem ShopGoodsItem = mCurrentList.get(position);
        GridItemHolder holder = null;

        if (convertView == null) {
            holder = new GridItemHolder();

            convertView = mInflater.inflate(R.layout.shop_list_item, null);
            holder.goodsImage = (ItemBadgeView) convertView.findViewById(R.id.goods_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.goods_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.goods_price);
            holder.originPriceText = (TextView) convertView.findViewById(R.id.goods_origin_price);
            holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        int widthPixels = AppUtils.getScreenWidth(mContext);
        // Recomputed on every bind as a third of the screen width minus 20dp, used for both sides.
        // A 1080px screen where 20dp is 60px gives a 300px square.
        int imageWidth = (widthPixels / 3) - BitmapUtils.dpToPx(mContext, 20.0F);
        final RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.goodsImage.setLayoutParams(imgLayoutParams);

        String imgUrl=ImageUtils.getResizedImageUrl(KMApplication.getInstance(),ShopGoodsItem.getPhoto(), "200");
        holder.goodsImage.findViewById(R.id.product_img).setTag(imgUrl);
        ImageLoader2.loadWithPlaceholder(mContext,imgUrl, (ImageView) holder.goodsImage.findViewById(R.id.product_img), R.drawable.image_bg_n);
        holder.goodsImage.setCount(getShoppingCartCount(ShopGoodsItem.getProductId()));
        holder.titleText.setText(ShopGoodsItem.getName());
        holder.priceText.setText(CurrencyFormat.getCurrencySymbol(mContext) + ShopGoodsItem.getPrice());

        // Both price strings are parsed as floats, so "9.90" and "9.9" count as equal, and a null
        // or non-numeric price throws. Equal prices hide the original price with INVISIBLE, which
        // keeps its space so cells stay aligned, and use the dark colour. A discount shows the
        // original price and turns the price red.
        if (Float.valueOf(ShopGoodsItem.getPrice()).floatValue() == Float.valueOf(ShopGoodsItem.getOriginalPrice()).floatValue()) {
            holder.originPriceText.setVisibility(View.INVISIBLE);
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.black_dark));
        } else {
            holder.originPriceText.setVisibility(View.VISIBLE);
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.red_light));
        }
        holder.originPriceText.setText(CurrencyFormat.getCurrencySymbol(mContext) + ShopGoodsItem.getOriginalPrice());
        // ORing the flag is idempotent, so repeated binds of a recycled cell keep a single
        // strike-through.
        holder.originPriceText.setPaintFlags(holder.originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        String tag = ShopGoodsItem.getTag();
        // Presence is judged by getTag, but the text comes from getTagText, which must then be
        // non-null. Only the part before the first comma is shown, so "New,Hot" shows "New".
        if (tag != null && tag.length() > 0) {
            int pos = ShopGoodsItem.getTagText().indexOf(",");
            if (pos == -1) {
                holder.tagText.setText(ShopGoodsItem.getTagText());
            } else {
                holder.tagText.setText(ShopGoodsItem.getTagText().substring(0, pos));
            }
            holder.tagText.setVisibility(View.VISIBLE);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void resetData() {
        mCurrentList.clear();
    }

    private class GridItemHolder {
        ItemBadgeView goodsImage;
        TextView titleText;
        TextView priceText;
        TextView originPriceText;
        TextView tagText;
    }

}
