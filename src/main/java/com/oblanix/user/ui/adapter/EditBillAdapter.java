/*
 * Builds each row in code as a horizontal LinearLayout of three TextViews and caches them in a
 * ViewHolder on the row's tag. A recycled row only has its texts reset.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.network.Entity.OrderItem;

import java.text.DecimalFormat;

/**
 * Bill rows: item name, "x" quantity and subtotal.
 */
public class EditBillAdapter extends BaseListAdapter<OrderItem> {

	Context context;
	/**
	 * Up to two decimals, trailing zeros dropped and no grouping, with default HALF_EVEN rounding:
	 * 12.0 shows as 12, 3.456 as 3.46 and 0.5 as .5, since no integer digit is required.
	 */
	DecimalFormat priceFormat = new DecimalFormat("#####.##");

	public EditBillAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			// 8dp in pixels: at density 2.0 this is 16; the cast truncates.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			// Width 0 with weight 1 on both side columns splits the width left after the quantity
			// column equally between them.
			holder.name = addText(row, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1), Gravity.LEFT);
			holder.quantity = addText(row, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT),
					Gravity.CENTER);
			holder.subtotal = addText(row, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1), Gravity.RIGHT);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads data directly; getCount returns 0 when data is null, so no row is requested then.
		OrderItem item = data.get(position);
		holder.name.setText(item.getName());
		holder.quantity.setText("x" + item.getQuantity());
		holder.subtotal.setText(CurrencyFormat.getCurrencySymbol(context)
				+ priceFormat.format(item.getSubtotal()));
		return convertView;
	}

	private TextView addText(LinearLayout row, LinearLayout.LayoutParams lp, int gravity) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor("#212121"));
		tv.setGravity(gravity);
		row.addView(tv, lp);
		return tv;
	}

	static class ViewHolder {
		TextView name, quantity, subtotal;
	}
}
