/*
 * Base activity that replaces the support action bar with a custom black title bar holding a back
 * button, a title text and a "more" text view. onCreate builds the bar once. After that,
 * subclasses set the title, show or hide the more view, and override OnclickBack or OnMoreClick to
 * react to taps.
 */
package com.oblanix.bbtim;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

/**
 * 包含标题栏的Activity的父级，设置了样式及事件监听
 */
public class IMTitleBarActivity extends ConversationBaseActivity {

    ActionBar actionBar;
    ImageButton title_back;
    TextView title_more;
    TextView title_tv;

    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        initActionBar();
    }

    private void initActionBar() {
        // The typeface is loaded from iconfont/iconfont.ttf in assets and applied only to
        // title_more, so that view's text draws with glyphs from that font.
        typeface = Typeface.createFromAsset(getAssets(), "iconfont" + File.separator + "iconfont.ttf");
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.im_black)));
        actionBar.setElevation(0);
        // setDisplayOptions replaces the whole option set with just DISPLAY_SHOW_CUSTOM, so only
        // the custom view set below is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customView = LayoutInflater.from(this).inflate(R.layout.im_titlebar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams
                .MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        actionBar.setCustomView(customView, layoutParams);
        // Once set as the custom view, the layout sits inside the support Toolbar; zeroing its
        // content insets lets the bar start at the left edge.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        title_back = (ImageButton) customView.findViewById(R.id.title_back);
        title_more = (TextView) customView.findViewById(R.id.title_more);
        title_tv = (TextView) customView.findViewById(R.id.title_tv);
        title_more.setTypeface(typeface);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnclickBack();
            }
        });
        title_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnMoreClick();
            }
        });
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; works only after
     * onCreate has found title_more.
     */
    protected void setMoreVisable(int visable) {
        title_more.setVisibility(visable);
    }

    /**
     * The title views exist only after onCreate has run; calling this earlier throws
     * NullPointerException.
     */
    public void setTitleText(String title) {
        title_tv.setText(title);
    }

    /**
     * Default back action closes the activity; subclasses may override it to do something else
     * first or instead.
     */
    public void OnclickBack() {
        this.finish();
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void OnMoreClick() {
    }
}
