/*
 * A WebView that lays a thin horizontal ProgressBar over its top edge and keeps it there while the
 * page scrolls. Construction enables cookies, JavaScript, DOM storage, app cache, database and
 * geolocation storage under the app's data directory, and appends an app tag with the version name
 * to the user agent. Callers reach the bar through getProgressbar to update it. destroy detaches
 * the clients, child views and history before destroying the WebView, and does this only once.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;

public class BBTWebView extends WebView {

	private Context mContext;
	private ProgressBar progressbar;
	/**
	 * True from init until the first destroy; a second destroy does nothing.
	 */
	private boolean isAlive;

	/**
	 * Cleared together with the WebView's clients in destroy.
	 */
	protected WebViewClient webViewClient;

	protected WebChromeClient webChromeClient;

	public BBTWebView(Context context) {
		super(context);
		init(context);
	}

	public BBTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final String AGENT_ANDROID = "bbtu_Android/";

	private void init(Context context) {
		mContext = context;
		isAlive = true;
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 6 px high, at absolute position 0,0; onScrollChanged moves this position as
		// the page scrolls.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		progressbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_process));

		addView(progressbar); // add the ProgressBar to the WebView
		setVerticalScrollBarEnabled(false);
		requestFocus();
		CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = getSettings();
        String userAgent = webSettings.getUserAgentString();
        // Becomes the default agent, a space, then "bbtu_Android/" and the version name, e.g. "...
        // bbtu_Android/<versionName>".
        getSettings().setUserAgentString(userAgent + " " + AGENT_ANDROID+ AppUtils.getVersionName(context));

            WebSettings settings = getSettings();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setDefaultTextEncodingName("UTF-8");                          // 设置编码格式
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);           // 提高渲染的优先级
            settings.setAppCacheMaxSize(5*1024*1024);                              // 缓存大小
            settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 5) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            settings.setDatabaseEnabled(true);
            // The data directory (the parent of the files directory) plus "/databases"; the
            // geolocation database shares this path.
            String dir = mContext.getFilesDir().getParentFile().getPath()
                    + "/databases";
            settings.setDatabasePath(dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                settings.setGeolocationEnabled(true);
                settings.setGeolocationDatabasePath(dir);
            }
        }

        // Build.VERSION_CODES.ECLAIR_MR1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // The cache path is set only when the context has a cache directory.
            if (mContext != null && mContext.getCacheDir() != null) {
                settings.setAppCachePath(mContext.getCacheDir()
                        .getAbsolutePath());
            }
        }

        // Build.VERSION_CODES.JELLY_BEAN_MR2 = 18;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Password saving is turned off below API 18.
            settings.setSavePassword(false);
        }
        }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            settings.setDatabaseEnabled(true);
            String dir = mContext.getFilesDir().getParentFile().getPath()
                    + "/databases";
            settings.setDatabasePath(dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                settings.setGeolocationEnabled(true);
                settings.setGeolocationDatabasePath(dir);
            }
        }

        // Build.VERSION_CODES.ECLAIR_MR1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            if (mContext != null && mContext.getCacheDir() != null) {
                settings.setAppCachePath(mContext.getCacheDir()
                        .getAbsolutePath());
            }
        }

        // Build.VERSION_CODES.JELLY_BEAN_MR2 = 18;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }
	}

	public ProgressBar getProgressbar() {
		return progressbar;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Copies the scroll offset into the bar's position so it stays at the visible top, e.g.
		// scrolling to t=400 puts the bar at y=400.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void destroy() {
		if (isAlive) {
			isAlive = false;
			// Clients are cleared first so no callbacks arrive during teardown; removeAllViews
			// then drops the progress bar.
			super.setWebViewClient(null);
			super.setWebChromeClient(null);
			this.webViewClient = null;
			this.webChromeClient = null;
			removeAllViews();
			this.setTag(null); // get rid of reference to us
			clearHistory();
			
			// Any exception from the platform destroy is swallowed, so this method does not throw
			// to its caller.
			try{
				super.destroy();
			}catch(Exception e){
				
			}

		}
	}

	private String mCameraFilePath = null;
	private Uri mCapturedImageURI = null;
	private ValueCallback<Uri> mUploadMessage;
}
