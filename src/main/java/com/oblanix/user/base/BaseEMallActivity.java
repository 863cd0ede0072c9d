/*
 * A second action-bar base, parallel to BaseActivity. It inflates a different layout whose item 1
 * is a CartView and which places a search EditText beside the title. One listener routes home,
 * both items, the title and the search field to empty hooks that subclasses override. Three modes
 * reconfigure the same views: setSearchTypeActionBar styles the title as a search box between home
 * and item 2, setSearchTypeActionBar2 shows the editable search field instead, and
 * setNormalActionBar centres a plain title. Every setter uses views looked up in onCreate, so it
 * must run after super.onCreate.
 */
package com.oblanix.user.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.ui.view.CartView;

public class BaseEMallActivity extends BaseActionBarActivity {

	/**
	 * These values are the same as the parent's and hide its fields.
	 */
	public static final int FLAG_HOME = 1;
	public static final int FLAG_ITEM_1 = 1 << 1;
	public static final int FLAG_ITEM_2 = 1 << 2;

	private TextView mAbTitle;
	private ImageView mAbHome;
	private CartView mAbMenuItem_1;
	private ImageView mAbMenuItem_2;
	private EditText mAbSearch;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.title_black)));
		actionBar.setElevation(0.f);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_emall, null);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		((Toolbar)view.getParent()).setContentInsetsAbsolute(0, 0);

		mAbHome = (ImageView) view.findViewById(R.id.ab_home);
		mAbHome.setOnClickListener(onMyOptionsItemsSelect);
		// Home shows the return icon by default, before any mode method runs.
		setActionBarHomeIcon(R.drawable.ab_icon_return);

		mAbMenuItem_1 = (CartView) view.findViewById(R.id.ab_item_1);
		mAbMenuItem_1.setOnClickListener(onMyOptionsItemsSelect);

		mAbMenuItem_2 = (ImageView) view.findViewById(R.id.ab_item_2);
		mAbMenuItem_2.setOnClickListener(onMyOptionsItemsSelect);

		mAbTitle = (TextView) view.findViewById(R.id.ab_title);
		// Unlike BaseActivity, the title and search field are clickable here as well, each routed
		// to its own hook.
		mAbTitle.setOnClickListener(onMyOptionsItemsSelect);
		mAbSearch = (EditText) view.findViewById(R.id.ab_search);
		mAbSearch.setOnClickListener(onMyOptionsItemsSelect);
	}

	View.OnClickListener onMyOptionsItemsSelect = new View.OnClickListener() {

		@Override
		public void onClick(View item) {
			// Each of the five ids given this listener maps to one hook.
			switch (item.getId()) {
			case R.id.ab_item_1:

				onActionBarItemClick(FLAG_ITEM_1);
				break;
			case R.id.ab_home:// 返回
				onActionBarHomeClick();
				break;
			case R.id.ab_item_2:
				onActionBarItemClick(FLAG_ITEM_2);
				break;
			case R.id.ab_title:
				onActionBarTitleClick();
				break;
			case R.id.ab_search:
				onActionBarSearchClick();
				break;
			}
		}
	};

	/**
	 * Search mode that shows the cart and list items and turns the title view into an empty box
	 * with a search background. Taps on it reach onActionBarTitleClick.
	 */
	public void setSearchTypeActionBar() {
		setActionBarItemIconVisibility(FLAG_ITEM_1, View.VISIBLE); // 购物车
		setActionBarItemIconVisibility(FLAG_ITEM_2, View.VISIBLE);
		setActionBarItemIcon(FLAG_ITEM_1, R.drawable.top_bar_icon_cart_n);
		setActionBarItemIcon(FLAG_ITEM_2, R.drawable.top_bar_icon_list_n);
		setActionBarHomeIcon(R.drawable.ab_icon_return);

		setActionBarTitleBackground(R.drawable.search);
		setActionBarTitle("");
		// The title fills the space right of home and left of item 2. These rules take effect only
		// inside a RelativeLayout parent that contains those ids.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ab_item_2);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ab_home);
		// The same pixel margin is applied on all four sides.
		int margin = getResources().getDimensionPixelSize(R.dimen.tv_padding_10);
		layoutParams.setMargins(margin, margin, margin, margin);
		mAbTitle.setLayoutParams(layoutParams);
		mAbSearch.setVisibility(View.GONE);
		mAbTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Editable search mode: item 2 is removed, and the search field takes the title's place
	 * between home and item 2 and receives focus.
	 */
	public void setSearchTypeActionBar2() {
		setActionBarItemIconVisibility(FLAG_ITEM_1, View.VISIBLE); // 购物车
		setActionBarItemIconVisibility(FLAG_ITEM_2, View.GONE);
		setActionBarItemIcon(FLAG_ITEM_1, R.drawable.top_bar_icon_cart_n);
		setActionBarHomeIcon(R.drawable.ab_icon_return);

		setActionBarTitleBackground(R.drawable.search);
		setActionBarTitle("");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ab_item_2);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ab_home);
		int margin = getResources().getDimensionPixelSize(R.dimen.tv_padding_10);
		layoutParams.setMargins(margin, margin, margin, margin);
		mAbSearch.setLayoutParams(layoutParams);
		mAbSearch.setVisibility(View.VISIBLE);
		mAbTitle.setVisibility(View.GONE);
		mAbSearch.requestFocus();
		mAbSearch.setFocusable(true);
		mAbSearch.setFocusableInTouchMode(true);
	}

	public void setNormalActionBar(boolean cartable) {
		if (cartable) {
			setActionBarItemIconVisibility(FLAG_ITEM_1, View.VISIBLE); // 购物车
			setActionBarItemIcon(FLAG_ITEM_1, R.drawable.top_bar_icon_cart_n);
		}else {
			setActionBarItemIconVisibility(FLAG_ITEM_1, View.GONE); // 关闭
			// The close icon is set even though the item is hidden, so a later call making item 1
			// visible shows the close icon rather than the cart.
			setActionBarItemIcon(FLAG_ITEM_1, R.drawable.ab_icon_close);
		}
		setActionBarItemIconVisibility(FLAG_ITEM_2, View.GONE);
		setActionBarHomeIcon(R.drawable.ab_icon_return);
		// A wrap-content title centred in the parent replaces the between-the-buttons rules from
		// the search modes. A background resource of 0 removes the search background.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mAbTitle.setBackgroundResource(0);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mAbTitle.setGravity(Gravity.CENTER);
		mAbTitle.setLayoutParams(layoutParams);
		mAbSearch.setVisibility(View.GONE);
		mAbTitle.setVisibility(View.VISIBLE);

	}

	/**
	 * With no argument, the cart is hidden.
	 */
	public void setNormalActionBar() {
		setNormalActionBar(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}


	/**
	 * These getters expose the views so subclasses can go beyond the setters, for example by
	 * attaching their own listeners.
	 */
	public TextView getActionBarTitleView() {
		return mAbTitle;
	}
	public ImageView getActionBarItem2() {
		return mAbMenuItem_2;
	}
	public CartView getActionBarItem1() {
		return mAbMenuItem_1;
	}
	public EditText getActionBarSearchView() {
		return mAbSearch;
	}

	public ImageView getActionBarHomeView() {
		return mAbHome;
	}
	/**
	 * Same rule as in BaseActivity: set bits become VISIBLE and clear bits become INVISIBLE.
	 */
	public void setActionBarItemVisible(int flag) {
		if ((flag & FLAG_HOME) > 0) {
			mAbHome.setVisibility(View.VISIBLE);
		} else {
			mAbHome.setVisibility(View.INVISIBLE);
		}
		if ((flag & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setVisibility(View.VISIBLE);
		} else {
			mAbMenuItem_1.setVisibility(View.INVISIBLE);
		}
		if ((flag & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setVisibility(View.VISIBLE);
		} else {
			mAbMenuItem_2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更改左上角icon
	 * @param idIcon
	 */
	public void setActionBarHomeIcon(int idIcon) {
		mAbHome.setImageResource(idIcon);
	}

	/**
	 * 更改右边按钮的icon
	 * @param flag: FLAG_ITEM_1 or FLAG_ITEM_2
	 * @param idIcon
	 */
	public void setActionBarItemIcon(int flag, int idIcon) {
		// The cart icon is a child of the CartView found by id, not the CartView itself. As an
		// else-if, flag 6 changes only item 1.
		if ((flag & FLAG_ITEM_1) > 0) {
			ImageView shoppingcart = (ImageView) mAbMenuItem_1.findViewById(R.id.shoppingcart_icon);
			shoppingcart.setImageResource(idIcon);
		} else if ((flag & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setImageResource(idIcon);
		}
	}

	/**
	 * 隐藏或显示右边按钮
	 * @param flag: FLAG_ITEM_1 or FLAG_ITEM_2 or FLAG_HOME
	 * @param visibility: View.VISIBLE or View.INVISIBLE or View.GONE
	 */

	public void setActionBarItemIconVisibility(int flag, int visibility) {
		// The checks are independent, so a combined flag changes every matching view.
		if ((flag & FLAG_HOME) > 0) {
			mAbHome.setVisibility(visibility);
		}
		if ((flag & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setVisibility(visibility);
		}
		if ((flag & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setVisibility(visibility);
		}
	}

	/**
	 * Unlike BaseActivity, no copy of the title is stored; it lives only in the view.
	 */
	public void setActionBarTitle(String title) {
		mAbTitle.setText(title);
	}

	public void setActionBarTitleBackground(int resId) {
		mAbTitle.setBackgroundResource(resId);
	}

	public CharSequence getActionBarTitle() {
		return mAbTitle.getText();
	}

	/**
	 * 点击事件实现
	 */
	public void onActionBarHomeClick() {

	}

	/**
	 * 点击事件实现
	 */
	public void onActionBarItemClick(int flag) {

	}


	/**
	 * 点击事件实现
	 */
	public void onActionBarTitleClick() {

	}

	/**
	 * 点击事件实现
	 */
	public void onActionBarSearchClick() {

	}



}
