/*
 * Fills one SelectAdapter-backed list in a bottom PopupWindow that is a third of the screen high
 * and as wide as the screen. Each show call first replaces the adapter's items and then shows the
 * popup, lifted by ImAddPop.getVrtualBtnHeight. getParcelType and getWeightData only build item
 * lists for myShowAtLocation and do not show anything. A row tap hands the adapter item at that
 * position to the callback and then dismisses the popup.
 */
package com.oblanix.user.ui.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.ui.adapter.SelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with a title and a list of choices. showAtLocation lists the city's item price
 * ranges; myShowAtLocation lists the given choices. A tapped row goes to the callback and the
 * popup closes.
 */
public class PopSelect extends PopupWindow implements AdapterView.OnItemClickListener {

	/**
	 * Receives the chosen item; the callback passed to the constructor must not be null, since
	 * onItemClick calls it without a check.
	 */
	public interface PopSetCallBack {
		void popSetCallBack(BeanSelect item);
	}

	Context context;
	PopSetCallBack callBack;
	SelectAdapter adapter;

	public PopSelect(String title, Context context, PopSetCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);
		TextView tv_title = new TextView(context);
		// 12dp in pixels, used on all four sides of the title.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv_title.setPadding(pad, pad, pad, pad);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setBackgroundColor(Color.parseColor("#EEEEEE"));
		tv_title.setTextColor(Color.parseColor("#212121"));
		tv_title.setText(title);
		view.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ListView list = new ListView(context);
		adapter = new SelectAdapter(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Height 0 with weight 1 makes the list fill whatever space is left below the title.
		view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Gives the popup a non-null background, which PopupWindow uses to handle touches outside
		// it and the back key.
		this.setBackgroundDrawable(new BitmapDrawable());

		setContentView(view);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
		// Focusable so the popup takes key input, including back, while it is open.
		setFocusable(true);
		this.setAnimationStyle(R.style.anim_menu_bottombar);
	}

	/**
	 * Shows the city's item price ranges, as the order views build their default choice.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		List<BeanSelect> items = new ArrayList<BeanSelect>();
		// Each price range becomes an item whose id is its numeric id as a string and whose text
		// is its value.
		for (PriceRange range : KMApplication.getInstance().getCityManager().loadPriceRanges()) {
			items.add(new BeanSelect(range.getId() + "", range.getValue()));
		}
		adapter.update(items);
		// y is raised by the value from ImAddPop.getVrtualBtnHeight for this context.
		super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));
	}

	public void myShowAtLocation(View parent, int gravity, int x, int y, List<BeanSelect> items) {
		// Replaces the list with the given items before showing.
		adapter.update(items);
		super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));
	}

	/**
	 * Parcel types: "1" is a document, "2" a parcel.
	 */
	public List<BeanSelect> getParcelType() {
		List<BeanSelect> items = new ArrayList<BeanSelect>();
		// Ids are strings; the text comes from string resources.
		items.add(new BeanSelect("1", context.getString(R.string.t_document)));
		items.add(new BeanSelect("2", context.getString(R.string.t_parcel)));
		return items;
	}

	/**
	 * Weights 1 to max kg, with the id being the number of kg.
	 */
	public List<BeanSelect> getWeightData(int max) {
		List<BeanSelect> items = new ArrayList<BeanSelect>();
		// A max below 1 gives an empty list; max 3 gives ids "1", "2" and "3".
		for (int i = 1; i <= max; i++) {
			items.add(new BeanSelect("" + i, context.getString(R.string.t_weight_select, "" + i)));
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps directly to an adapter item, since the list has no header rows.
		callBack.popSetCallBack(adapter.getItem(position));
		dismiss();
	}
}
