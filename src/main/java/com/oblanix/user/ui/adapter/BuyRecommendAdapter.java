/*
 * Shows recommendation groups, each with a title, a button area and either a product grid or a
 * shop list filled by a new ShopTypeAdapter. Clicks inside a nested grid or list read the outer
 * row position from that view's tag. They then switch the EMallActivity to a product detail or
 * shop home fragment, so the context must be an EMallActivity. A click on a button area reports
 * its row position through OnMItemClick. productAdapter holds the product grid adapter built last.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.network.Entity.BuyRecommend;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.fragment.ProductsDetailFragment;
import com.oblanix.user.ui.fragment.ShopHomeFragment;
import com.oblanix.user.ui.view.InnerGridView;
import com.oblanix.bbtim.testim.InnerListView;

public class BuyRecommendAdapter extends BaseListAdapter<BuyRecommend> implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Context mContext;
	/**
	 * Receives button-area clicks. It is not null-checked when a click arrives.
	 */
	private OnMItemClick click;
	/**
	 * adapter is replaced on every bind. productAdapter only changes when a product row is bound.
	 */
	private ShopTypeAdapter adapter,productAdapter;

	public BuyRecommendAdapter(Context mContext,OnMItemClick click) {
		super();
		this.mContext = mContext;
		this.click = click;
		this.setLayoutInflater(LayoutInflater.from(mContext));
	}
	
	private class BuyRecommendViewHolder {
		TextView titleText;
		FrameLayout buttonLayout;
		InnerGridView gridView;
		InnerListView listView;
	}
	
	public interface OnMItemClick{
		public void mItemClick(int position);
	}
	
	/**
	 * Each bind creates a new ShopTypeAdapter for the nested view, so nested adapters are not
	 * reused across rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyRecommendViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new BuyRecommendViewHolder();
			convertView = inflater.inflate(R.layout.item_recomend_buy, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.gridView = (InnerGridView) convertView.findViewById(R.id.grid_item);
			viewHolder.listView = (InnerListView) convertView.findViewById(R.id.list_item);
			viewHolder.buttonLayout = (FrameLayout) convertView.findViewById(R.id.l_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BuyRecommendViewHolder) convertView.getTag();
		}
		
		BuyRecommend recommendData = data.get(position);
		
		// Product groups use the grid and hide the list; shop groups do the reverse, so a recycled
		// row never shows both.
		if(recommendData.isProduct()){//商品
			viewHolder.listView.setVisibility(View.GONE);
			viewHolder.gridView.setVisibility(View.VISIBLE);
			// ShopTypeAdapter gets 4 here and 2 for shops, and that value is handled inside
			// ShopTypeAdapter.
			adapter = new ShopTypeAdapter(mContext, 4);
			viewHolder.gridView.setAdapter(adapter);
			adapter.update(recommendData.getItem());
			adapter.notifyDataSetChanged();
			// The outer row position goes on the grid so onItemClick can find which group was
			// tapped.
			viewHolder.gridView.setTag(position);
			viewHolder.gridView.setOnItemClickListener(this);
			// Only product groups update this, so it points at the most recently bound product
			// grid.
			productAdapter = adapter;
		} else {//店铺
			viewHolder.listView.setVisibility(View.VISIBLE);
			viewHolder.gridView.setVisibility(View.GONE);
			adapter = new ShopTypeAdapter(mContext, 2);
			viewHolder.listView.setAdapter(adapter);
			adapter.update(recommendData.getItem());
			adapter.notifyDataSetChanged();
			viewHolder.listView.setTag(position);
			viewHolder.listView.setOnItemClickListener(this);
		}
			
		viewHolder.titleText.setText(recommendData.getTitle());//product type
		// Button-area clicks go to onClick, which reports this tag.
		viewHolder.buttonLayout.setTag(position);
		viewHolder.buttonLayout.setOnClickListener(this);
		
		
		
		return convertView;
	}
	
	/**
	 * Finds the group from the nested view's tag and the entry from the nested position. Example:
	 * tag 3 and position 1 read data.get(3).getItem().get(1). A non-empty id_child opens
	 * ProductsDetailFragment with product_id set to it. Otherwise ShopHomeFragment opens with
	 * merchant_id set to the entry's id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is set in getView for both the grid and the list, so either one can be the
		// parent.
		int index =(Integer) parent.getTag();
		String merchantId = data.get(index).getItem().get(position).getId();
		if(!TextUtils.isEmpty(data.get(index).getItem().get(position).getId_child())){
			String goodId = data.get(index).getItem().get(position).getId_child();
			Bundle bundle = new Bundle();
			bundle.putString("product_id", goodId);
			((EMallActivity)mContext).switchFragment(new ProductsDetailFragment(), "ProductsDetailFragment", bundle, false);
		}else{
		Bundle bundle = new Bundle();
		bundle.putString("merchant_id", merchantId);
		((EMallActivity)mContext).switchFragment(new ShopHomeFragment(), "ShopHomeFragment", bundle, false);
		}
		
	}
	
	/**
	 * Returns null until a product row has been bound.
	 */
	public ShopTypeAdapter getProductAdapter(){
		return productAdapter;
	}

	/**
	 * Reports the row position stored on the tapped button area.
	 */
	@Override
	public void onClick(View v) {
		click.mItemClick((Integer) v.getTag());
	}

}
