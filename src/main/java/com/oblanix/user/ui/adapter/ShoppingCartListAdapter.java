/*
 * Shows a shopping cart as one flat list in which some rows carry a shop header and the rest only
 * a product line. put appends an item and its row type to two lists kept at the same index,
 * resetData clears both, and getView reads both by position. Header rows show the merchant name
 * and a selection icon and pass the merchant id to the ShopItemClick callback when tapped. Every
 * row shows the product image, name, prices and quantity, or a sale-off notice in place of the
 * price block once its status is 1.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.network.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartListAdapter extends BaseAdapter implements Filterable {
    /**
     * Row types stored per position in mTypeList; any value other than TYPE_TITLE is drawn as a
     * plain item.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Parallel to mTypeList: index i of each list describes row i, so both must always be added to
     * and cleared together.
     */
    private List<ShoppingCart> mCurrentList = new ArrayList<ShoppingCart>();

    private List<Integer> mTypeList = new ArrayList<Integer>();

    private ShopItemClick imteClick;

    public ShoppingCartListAdapter(Context context, ShopItemClick itemClick) {
        this.mContext = context;
        this.imteClick = itemClick;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The caller decides which rows get a header, e.g. TYPE_TITLE for a shop's first item and
     * TYPE_ITEM for the rest.
     */
    public void put(ShoppingCart note, int type) {
        mCurrentList.add(note);
        mTypeList.add(type);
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
        // Ids are positions, so they change whenever rows are reset and added again.
        return position;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public List<ShoppingCart> getItems() {
        return mCurrentList;
    }

    /**
     * Builds a new list of the rows whose merchant id equals the given one, in list order; an id
     * with no match gives an empty list.
     */
    public List<ShoppingCart> getItems(String merchantId) {
        List<ShoppingCart> merchantIds = new ArrayList<ShoppingCart>();
        for (ShoppingCart cart : mCurrentList) {
            if (cart.getMerchantId().equals(merchantId)) {
                merchantIds.add(cart);
            }
        }

        return merchantIds;
    }

    /**
     * Sets status 1 only on the first row with this product id and then stops; getView then swaps
     * that row's price block for the sale-off notice.
     */
    public void setItemsSaleOff(String productId) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ShoppingCart cart = mCurrentList.get(i);
            if (cart.getProductId().equals(productId)) {
                cart.setStatus(1);
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShoppingCart currentItem = mCurrentList.get(position);
        int type = mTypeList.get(position);

        // When a row is recycled, this new holder is replaced by the one stored on the view.
        CartViewHolder holder = new CartViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shoppingcart_item, null);
            holder.selectIcon = (ImageView) convertView
                    .findViewById(R.id.img_isclick);
            holder.productImage = (ImageView) convertView
                    .findViewById(R.id.product_img);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.product_title);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.product_price);
            holder.originPriceView = (TextView) convertView
                    .findViewById(R.id.product_price_origin);

            holder.numView = (TextView) convertView
                    .findViewById(R.id.product_num);
            holder.shopTitle = (TextView) convertView
                    .findViewById(R.id.shop_title);
            holder.shopLayout = convertView.findViewById(R.id.lay_shop);
            holder.saleOffView = (TextView) convertView
                    .findViewById(R.id.product_sale_off);
            holder.priceLayout = convertView.findViewById(R.id.lay_price);
            convertView.setTag(holder);
        } else {
            holder = (CartViewHolder) convertView.getTag();
        }
        // Both branches set shopLayout's visibility, since a recycled view may have been a header
        // row before.
        switch (type) {
            case TYPE_TITLE:
                // 选中效果
                if (!TextUtils.isEmpty(currentItem.getTemp1()) && currentItem.getTemp1().equals("true")) {
                    holder.selectIcon.setImageResource(R.drawable.general_btn_select_h);
                } else {
                    holder.selectIcon.setImageResource(R.drawable.general_btn_select_n);
                }
                holder.shopLayout.setVisibility(View.VISIBLE);
                holder.shopTitle.setText(currentItem.getMerchantName());
                // The merchant id rides on the view's tag, so the listener reads the id of
                // whatever row was last bound to that view rather than capturing one item.
                holder.shopLayout.setTag(currentItem.getMerchantId());
                holder.shopLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (imteClick != null) {
                            imteClick.shopItemClick((String) v.getTag());
                        }
                    }
                });
                break;
            case TYPE_ITEM:
            default:
                holder.shopLayout.setVisibility(View.GONE);
                break;
        }

        String url = ImageUtils.getResizedUrl(KMApplication.getInstance(),
                currentItem.getPhoto(), "200");
        ImageLoader2.loadWithPlaceholder(mContext, url, holder.productImage, R.drawable.image_bg_n);
        holder.titleView.setText(currentItem.getName());

        holder.priceView.setText(CurrencyFormat.getCurrencySymbol(mContext)
                + currentItem.getPrice());
        holder.originPriceView.setText(CurrencyFormat
                .getCurrencySymbol(mContext) + currentItem.getOriginalPrice());
        // OR-ing in the strike-through flag changes nothing when a recycled view already has it.
        holder.originPriceView.setPaintFlags(holder.originPriceView
                .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.numView.setText(mContext.getString(R.string.product_num_format,
                "" + currentItem.getNumbers()));

        // Equal prices, e.g. 9.9 and 9.9, hide the original price with INVISIBLE and show the
        // price dark; different ones, e.g. 9.9 against 12.0, show the struck-through original and
        // a red price.
        if (Float.valueOf(currentItem.getPrice()).floatValue() == Float.valueOf(currentItem
                .getOriginalPrice()).floatValue()) {
            holder.originPriceView.setVisibility(View.INVISIBLE);
            holder.priceView.setTextColor(mContext.getResources().getColor(
                    R.color.black_dark));
        } else {
            holder.originPriceView.setVisibility(View.VISIBLE);
            holder.priceView.setTextColor(mContext.getResources().getColor(
                    R.color.red_light));
        }
        // setItemsSaleOff sets status 1 to mark a product off sale; any other status shows the
        // price block.
        if (currentItem.status == 1) {
            holder.saleOffView.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.GONE);
        } else {
            holder.saleOffView.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Clears both parallel lists together; notifyDataSetChanged is not called here.
     */
    public void resetData() {
        mCurrentList.clear();
        mTypeList.clear();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    private class CartViewHolder {
        ImageView selectIcon;
        ImageView productImage;
        TextView titleView;
        TextView subtitleView;
        TextView priceView;
        TextView originPriceView;
        TextView numView;

        TextView shopTitle;
        View shopLayout;

        TextView saleOffView;
        View priceLayout;
    }

    /**
     * Receives the merchant id of the header row that was tapped.
     */
    public interface ShopItemClick {
        void shopItemClick(String merchantId);
    }
}
