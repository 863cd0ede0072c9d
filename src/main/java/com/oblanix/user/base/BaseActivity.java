/*
 * Extends the broadcast-handling base with a custom action bar inflated from a layout: a home
 * image, a text item, an image item, a title and two badge views. One click listener routes home
 * and the two items to the overridable hooks onActionBarHomeClick and onActionBarItemClick, which
 * are empty here. Subclasses adjust the bar through setters keyed by the bit flags. The views are
 * looked up only in onCreate, so these setters must run after super.onCreate. The title text is
 * also kept in mTitle so that restoreActionBar can apply it again.
 */
package com.oblanix.user.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.ui.view.BadgeView;

public class BaseActivity extends BaseActionBarActivity {
	/**
	 * These constants repeat the parent's values and hide its fields. mLastLanguage below is
	 * likewise a separate static field from the parent's.
	 */
	public static final int FLAG_HOME = 1;
	public static final int FLAG_ITEM_1 = 1 << 1;
	public static final int FLAG_ITEM_2 = 1 << 2;
	public static String mLastLanguage = "";

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	private ActionBar actionBar;
	private TextView mAbTitle;
	private ImageView mAbHome;
	private TextView mAbMenuItem_1;
	private ImageView mAbMenuItem_2;
	private BadgeView mAbPrompt;
	private BadgeView mAbPrompt1;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		// The activity's own title serves until setActionBarTitle replaces it.
		mTitle = getTitle();
		// This local shadows the field, but both hold the same support action bar. The theme must
		// provide an action bar; otherwise getSupportActionBar returns null and the next call
		// throws.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_head_bg)));
		actionBar.setElevation(0.f);
		// Shows only the custom view, hiding the default title and home.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.actionbar_custom, null);
		// The custom view fills the bar. The following cast assumes its parent is a Toolbar and
		// clears that Toolbar's content insets so the view reaches both edges.
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		((Toolbar)view.getParent()).setContentInsetsAbsolute(0, 0);

		mAbHome = (ImageView) view.findViewById(R.id.ab_home);
		mAbHome.setOnClickListener(onMyOptionsItemsSelect);

		mAbMenuItem_1 = (TextView) view.findViewById(R.id.ab_item_1);
		mAbMenuItem_1.setOnClickListener(onMyOptionsItemsSelect);

		mAbMenuItem_2 = (ImageView) view.findViewById(R.id.ab_item_2);
		mAbMenuItem_2.setOnClickListener(onMyOptionsItemsSelect);

		mAbTitle = (TextView) view.findViewById(R.id.ab_title);
		mAbPrompt = (BadgeView) view.findViewById(R.id.ab_prompt);
		mAbPrompt1 = (BadgeView) view.findViewById(R.id.ab_prompt1);
		// The second badge starts hidden and is toggled only through setActionBarMsgVisable.
		mAbPrompt1.setVisibility(View.GONE);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	View.OnClickListener onMyOptionsItemsSelect = new View.OnClickListener() {

		@Override
		public void onClick(View item) {
			// Only the three views given this listener can reach the switch; any other id falls
			// through and does nothing.
			switch (item.getId()) {
			case R.id.ab_home:// 返回
				onActionBarHomeClick();
				break;
			case R.id.ab_item_1:
				onActionBarItemClick(FLAG_ITEM_1);
				break;
			case R.id.ab_item_2:
				onActionBarItemClick(FLAG_ITEM_2);
				break;
			}
		}
	};

	public void setActionBarTitle(String title) {
		// The text is stored so that restoreActionBar can reapply it later.
		mTitle = title;
		mAbTitle.setText(title);
	}

	public void setActionBarTitleBackground(int resId) {
		mAbTitle.setBackgroundResource(resId);
	}

	public CharSequence getActionBarTitle() {
		return mAbTitle.getText();
	}

	/**
	 * Reapplies mTitle to both the framework title and the custom title view. Enabling the title
	 * adds that display option alongside the custom one.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
		mAbTitle.setText(mTitle);
	}

	/*
	 * 点击事件实现
	 */
	public void onActionBarHomeClick() {

	}

	/*
	 * 点击事件实现
	 */
	public void onActionBarItemClick(int flag) {

	}

	/*
	 * 更改左上角icon
	 */
	public void setActionBarHomeIcon(int resid) {
		mAbHome.setImageResource(resid);
	}

	/*
	 * 更改右边按钮的icon
	 * 
	 * @param flag: FLAG_ITEM_1 or FLAG_ITEM_2
	 */
	public void setActionBarItemIcon(int flag, int resid) {
		// Because this is an else-if, a flag carrying both item bits (6) changes only item 1. Item
		// 1 is a TextView, so its icon is drawn at the right of its text.
		if ((flag & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
		} else if ((flag & FLAG_ITEM_2) > 0) {
			mAbMenuItem_2.setImageResource(resid);
		}
	}

	/*
	 * 设置右边按钮的文字
	 * 
	 * @param flag: FLAG_ITEM_1
	 */
	public void setActionBarItemText(int flag, String text) {
		// Only item 1 is a text view, so other bits are ignored.
		if ((flag & FLAG_ITEM_1) > 0) {
			mAbMenuItem_1.setText(text);
		}
	}

	/*
	 * 隐藏或显示右边按钮
	 * 
	 * @param flag: FLAG_ITEM_1 or FLAG_ITEM_2
	 * @param visibility: View.VISIBLE or View.INVISIBLE or View.GONE
	 */

	public void setActionBarItemIconVisibility(int flag, int visibility) {
		// The checks are independent, so combined flags apply to each view: 5 (home plus item 2)
		// changes both and leaves item 1 alone.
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
	 * Unlike setActionBarItemIconVisibility, this sets every view. Set bits become VISIBLE and
	 * clear bits become INVISIBLE, which keeps their space. For example, flag 2 shows item 1 and
	 * hides home and item 2.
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
	 * Hiding uses INVISIBLE, so the badge keeps its layout space.
	 */
	public void setActionBarPromptVisible(boolean show) {
		if (show) {
			mAbPrompt.setVisibility(View.VISIBLE);
		} else {
			mAbPrompt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Controls the second badge, which onCreate hid with GONE. Hiding it here uses INVISIBLE
	 * instead.
	 */
	public void setActionBarMsgVisable(boolean visible) {
		if (visible) {
			mAbPrompt1.setVisibility(View.VISIBLE);
		} else {
			mAbPrompt1.setVisibility(View.INVISIBLE);
		}
	}

}
