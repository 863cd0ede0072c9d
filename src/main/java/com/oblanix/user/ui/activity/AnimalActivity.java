/*
 * Opening-animation screen that shows a GIF bundled in the app's assets inside a WebView laid out
 * with narrow columns.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblanix.user.R;

public class AnimalActivity extends Activity {
	private int mProgressFlag;
	private static final int PROGRESS_LOADING = 1;
	private static final int PROGRESS_ERR = 2;
	private static final int PROGRESS_SUCCESS = 3;
	private TextView mTvLoadingTxt;
	private View mloadingDlg;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_animation);
		WebView animationWebView = (WebView) findViewById(R.id.anim_container);
		WebSettings settings = animationWebView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// The android_asset path reads opening.gif from the app's assets folder.
		animationWebView.loadUrl("file:///android_asset/opening.gif");
	}

	/**
	 * Starts the home screen without finishing this activity, so it stays on the back stack.
	 */
	private void gotoAnimal() {
		startActivity(new Intent(this, NewHomeActivity.class));
	}

}
