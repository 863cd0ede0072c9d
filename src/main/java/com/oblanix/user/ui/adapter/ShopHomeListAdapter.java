/*
 * Renders a shop home page as one row per goods group: a clickable category header followed by up
 * to six product cells, whose view ids are looked up by the names good1 to good6. Product cells
 * carry their product id as a tag and open ProductsDetailFragment. The header carries the group id
 * and name and opens CategoryProductsFragment with the merchant id. That merchant id is copied
 * from the first item of each bound row, so it reflects whichever row was bound last. Both click
 * handlers cast the context to EMallActivity.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.Entity.ShopGoodsGroup;
import com.oblanix.user.network.Entity.ShopGoodsItem;
import com.oblanix.user.network.Entity.ShoppingCart;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.fragment.CategoryProductsFragment;
import com.oblanix.user.ui.fragment.ProductsDetailFragment;
import com.oblanix.user.ui.view.ItemBadgeView;

import java.util.ArrayList;
import java.util.List;

public class ShopHomeListAdapter extends BaseAdapter implements Filterable {

    private List<ShopGoodsGroup> mCurrentList = new ArrayList<ShopGoodsGroup>();
    private List<ShoppingCart> mShoppingCartProducts;
    private LayoutInflater mInflater;

    private String mMerchantId;
    private Context mContext;
    private String LastStatue;
    /**
     * A plain counter with a getter and setter; nothing else in the adapter reads it.
     */
    private int mCount = 0;

    public ShopHomeListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setShoppingCartData(ShoppingCart[] ProductIds) {
        mShoppingCartProducts = new ArrayList<ShoppingCart>();
        if (ProductIds != null) {
            for (ShoppingCart ProductId : ProductIds) {
                mShoppingCartProducts.add(ProductId);
            }
        }
    }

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

    public void put(ShopGoodsGroup ShopGoodsGroup) {
        mCurrentList.add(ShopGoodsGroup);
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
        return position;
    }

    public void setMerchantId(String mMerchantId) {
        this.mMerchantId = mMerchantId;
    }

    /**
     * Returns the backing list itself, so changes made through it alter what the adapter shows.
     */
    public List<ShopGoodsGroup> getProducts() {
        return mCurrentList;
    }

    public int getTestCount() {
        return mCount;
    }

    public void setTestCount(int mCount) {
        this.mCount = mCount;
    }

    /**
     * Opens ProductsDetailFragment for the product id that getView stored as the clicked cell's
     * tag.
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putString("product_id", (String) v.getTag());
            ((EMallActivity) mContext).switchFragment(new ProductsDetailFragment(), "ProductsDetailFragment", args, false);
        }
    };

    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // Without a merchant id the click only logs an error. A merchant id exists once any
            // row holding at least one item has been bound.
            if (mMerchantId == null || mMerchantId.length() == 0) {
                Logger.logError(" 没有设置商家id");
            } else {
                args.putString("merchant_id", mMerchantId);
                // The category name and id come from the keyed tags that getView sets on the
                // header row.
                args.putString("category", (String) v.getTag(R.id.category));
                args.putString("category_id", (String) v.getTag(R.id.category_id));
                ((EMallActivity) mContext).switchFragment(new CategoryProductsFragment(), "CategoryProductsFragment", args, false);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopGoodsGroup ShopGoodsGroup = mCurrentList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_list_row, null);
        }

        /* setup header. */
        View categoryRow = convertView.findViewById(R.id.category_row);
        // The listener and both tags are reset on every bind, so a recycled row opens its current
        // group.
        categoryRow.setOnClickListener(mCategoryClickListener);
        categoryRow.setTag(R.id.category_id, ShopGoodsGroup.getId());
        categoryRow.setTag(R.id.category, ShopGoodsGroup.getName());
        TextView header = (TextView) convertView.findViewById(R.id.header_title);
        header.setText(ShopGoodsGroup.getName());

        ShopGoodsItem[] ShopGoodsItems = ShopGoodsGroup.getShopGoodsItems();

        int widthPixels = AppUtils.getScreenWidth(mContext);
        // Same sizing as the grid cells: a square a third of the screen width minus 20dp. One
        // params object is applied to every cell in the row.
        int imageWidth = (widthPixels / 3) - BitmapUtils.dpToPx(mContext, 20.0F);

        final RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mContext.getApplicationContext();
        int count = 0;
        // Fills at most six cells, and count ends at min(items, 6) so the loop below starts from
        // there. The items array must be non-null.
        for (int i = 0; i < ShopGoodsItems.length && i < 6; i++, count++) {
            if (i == 0) {
                // Overwrites the adapter-wide merchant id on every bind of a non-empty group.
                this.setMerchantId(ShopGoodsItems[i].getMerchantId());
            }
            // Resolves the cell id from its resource name, so i = 2 gives good3; the layout must
            // define all six names.
            int resId = mContext.getResources().getIdentifier("good" + (i + 1), "id", mContext.getPackageName());
            View itemView = convertView.findViewById(resId);

            ItemBadgeView itemBadgeView = (ItemBadgeView) itemView.findViewById(R.id.goods_img);
            ImageView img = (ImageView) itemBadgeView.findViewById(R.id.product_img);

            itemBadgeView.setLayoutParams(imgLayoutParams);

            /*show image */
            if (ShopGoodsItems[i].getPhoto() != null && ShopGoodsItems[i].getPhoto().length() > 0) {
                // With a photo, the resized URL is tagged and loaded over a placeholder. Without
                // one, the tag is cleared and the placeholder is set directly, so a recycled cell
                // drops the previous item's image.
                String imgUrl =ImageUtils.getResizedImageUrl(KMApplication.getInstance(),ShopGoodsItems[i].getPhoto(),"200");
                img.setTag(imgUrl);
                ImageLoader2.loadWithPlaceholder(mContext,imgUrl,img, R.drawable.image_bg_n);
            } else {
                img.setTag(null);
                img.setImageResource(R.drawable.image_bg_n);
            }
            itemBadgeView.setCount(getShoppingCartCount(ShopGoodsItems[i].getProductId()));

            TextView titleT = (TextView) itemView.findViewById(R.id.goods_title);
            titleT.setText(ShopGoodsItems[i].getName());

            TextView priceT = (TextView) itemView.findViewById(R.id.goods_price);
            priceT.setText(CurrencyFormat.getCurrencySymbol(mContext) + ShopGoodsItems[i].getPrice());

            TextView tagT = (TextView) itemView.findViewById(R.id.tag_text);

            String tag = ShopGoodsItems[i].getTag();
            if (tag != null && tag.length() > 0) {
                int pos = ShopGoodsItems[i].getTagText().indexOf(",");
                if (pos == -1) {
                    tagT.setText(ShopGoodsItems[i].getTagText());
                } else {
                    tagT.setText(ShopGoodsItems[i].getTagText().substring(0, pos));
                }
                tagT.setVisibility(View.VISIBLE);
            } else {
                tagT.setVisibility(View.GONE);
            }

            TextView originPriceT = (TextView) itemView.findViewById(R.id.goods_origin_price);

            // Same float comparison as the grid adapter: equal prices hide the struck original
            // price but keep its space, and a discount shows it and turns the price red.
            if (Float.valueOf(ShopGoodsItems[i].getPrice()).floatValue() == Float.valueOf(ShopGoodsItems[i].getOriginalPrice()).floatValue()) {
                originPriceT.setVisibility(View.INVISIBLE);
                priceT.setTextColor(mContext.getResources().getColor(R.color.black_dark));
            } else {
                originPriceT.setVisibility(View.VISIBLE);
                priceT.setTextColor(mContext.getResources().getColor(R.color.red_light));
            }

            originPriceT.setText(CurrencyFormat.getCurrencySymbol(mContext) + ShopGoodsItems[i].getOriginalPrice());
            originPriceT.setPaintFlags(originPriceT.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


            // Restores visibility on a cell that an earlier bind of this recycled row may have
            // made INVISIBLE.
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(mItemClickListener);
            itemView.setTag(ShopGoodsItems[i].getProductId());
        }

        // Reset first because an earlier bind of this recycled row may have set it GONE.
        convertView.findViewById(R.id.items_row2).setVisibility(View.VISIBLE);
        for (; count < 6; count++) {
            int resId = mContext.getResources().getIdentifier("good" + (count + 1), "id", mContext.getPackageName());
            // Since && binds tighter than ||, leftover cells go INVISIBLE when there are 4 or 5
            // items. With fewer than 3 items, cells up to the third go INVISIBLE. Once count
            // reaches 3 with 3 or fewer items, items_row2 is set GONE instead. So 2 items make
            // cell 3 invisible and hide items_row2, and 3 items just hide items_row2. With 0
            // items, three blank cells remain.
            if (ShopGoodsItems.length < 3 && count < 3 || ShopGoodsItems.length > 3) {
                View contentBadgeView = convertView.findViewById(resId).findViewById(R.id.goods_img);
                contentBadgeView.setLayoutParams(imgLayoutParams);
                convertView.findViewById(resId).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.items_row2).setVisibility(View.GONE);
            }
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

}
