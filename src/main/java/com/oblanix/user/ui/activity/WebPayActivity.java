/*
 * Hosts a payment web page in a WebView built at runtime, using the URL, token and title passed in
 * the launching Intent, and exposes a JavaScript bridge named Android. PayWebViewClient and
 * ProgressChromeClient drive the loading dialog, progress bar, image blocking and error panel,
 * while mCurrentUrl, updated on each page start, decides which pages may read the token. Payment
 * results arrive through a broadcast registered in onCreate and unregistered in onDestroy; a
 * success loads the account page and wipes history. Back and home presses either report an
 * unfinished gateway payment and close, or step back through WebView history.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.URLs;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.BBTWebView;

/** 网页支付界面 **/
public class WebPayActivity extends BaseSubActivity {

	private String mUrl;
	private String mTitle;
	private String mToken;
	private BBTWebView mWebView;
	private ProgressBar progressbar; // 进度条
	private WebSettings webSettings;
	private static final String TAG = "WebPayActivity";
	/**
	 * Set when a payment succeeds; onPageFinished then clears history once the account page has
	 * actually loaded, because the clearHistory call made right after loadUrl runs before the new
	 * page is committed.
	 */
	private boolean clearHistory;// 支付成功之后，刷新页面。清空history
	/**
	 * Volatile because JsBridge methods are called on a WebView background thread while the UI
	 * thread writes this in onPageStarted.
	 */
	private volatile String mCurrentUrl;
	private RelativeLayout l_erro_load;
	private TextView tv_web_erro_remind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		mToken = intent.getStringExtra("token");
		mTitle = intent.getStringExtra("title");
		setActionBarItemVisible(1);
		setActionBarTitle(mTitle);
		initUI();
        registerPushBroadcast();
        mContext = this;
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		FrameLayout container = (FrameLayout)findViewById(R.id.webView_container);

		// The WebView is created in code and added to the FrameLayout, so its lifetime follows
		// this activity.
		mWebView = new BBTWebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(mWebView);

		l_erro_load = (RelativeLayout) findViewById(R.id.l_erro_load);
		tv_web_erro_remind = (TextView) l_erro_load.findViewById(R.id.tv_web_erro_remind);
		View reload = l_erro_load.findViewById(R.id.load_err);
		// Retry hides the error panel shown by onReceivedError and reloads the same page.
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.setVisibility(View.VISIBLE);
				l_erro_load.setVisibility(View.GONE);
				mWebView.reload();
			}
		});

		if(getIntent().hasExtra("order_statu")){
			TextView tv = (TextView)findViewById(R.id.tv_detail);
			tv.setText(getIntent().getStringExtra("order_statu"));
			tv.setVisibility(View.VISIBLE);
		}
		progressbar = mWebView.getProgressbar();
		mWebView.loadUrl(mUrl);
		// Page scripts reach the JsBridge methods as window.Android, for example
		// Android.getAsyncToken().
		mWebView.addJavascriptInterface(new JsBridge(this), "Android");
		webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(false);	//缩放按钮
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	//支持内容重新布局，适应屏幕大小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDisplayZoomControls(false);	//缩放按钮
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);		//设置支持缩放
		webSettings.setLoadWithOverviewMode(true);	//设置加载时以概览模式显示，也就是自动缩小
		setNeedCache(webSettings);
		mWebView.setWebChromeClient(new ProgressChromeClient());
		mWebView.setWebViewClient(new PayWebViewClient());
		mWebView.clearCache(true);
		// 设置webView代理
		String userAgent = mWebView.getSettings().getUserAgentString();
		// Appends the app's own agent string to the WebView default, so pages see both.
		mWebView.getSettings().setUserAgentString(userAgent + " " + AppUtils.getUserAgent(this));
	}

    //******************  设置支持缓存 **************************
    private void setNeedCache(WebSettings webSettings) {
        //LOAD_CACHE_ELSE_NETWORK , LOAD_DEFAULT,LOAD_CACHE_ONLY , LOAD_NO_CACHE ，LOAD_DEFAULT
        webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );
        //注意： WebView默认是不开启DOM Storage API 和Database API的
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath() );
        // 1024*1024*5 = 5,242,880 bytes, i.e. 5 MiB.
        webSettings.setAppCacheMaxSize( 1024*1024*5  );
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
    }
	Dialog dialog;
	private Context mContext;

	private void showDialog()
	{
		// Reuses the existing dialog when one exists; after dismissDialog nulls it, the next call
		// creates a fresh one.
		if (dialog != null)
		{
			if(!dialog.isShowing()){
				dialog.show();
			}
		} else {
			dialog = CustomProgress.show(mContext, mContext.getString(R.string.loading), true,null);
		}
	}

	private void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {

		} finally {
			// Always cleared, even if dismissing threw, so showDialog never reuses a dialog in an
			// unknown state.
			dialog = null;
		}
	}

	@Override
	public void onActionBarHomeClick() {
		dismissDialog();
        //手动取消 Paypal 和 导入的第三方
        if (mUrl.contains(URLs.WEB_URL_PAYPAL)) {
            PaymentHelper.notifyPaymentResult(TAG, this,  102, 4);
            finish();
        }else if (mUrl.contains(URLs.WEB_URL_PAYDOLLAR)) {
            PaymentHelper.notifyPaymentResult(TAG, this,  102, 16);
            finish();
        }else if (mUrl.contains(URLs.WEB_URL_UNION)) {
            PaymentHelper.notifyPaymentResult(TAG, this,  102, 8);
            finish();
        }else if (mWebView.canGoBack())
				mWebView.goBack();
			else
            super.onBackPressed();
	}

	/**
	 * 监听进度变化
	 */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value reshows it if hidden and sets the level, so a
            // new load after completion makes it visible again.
            if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
            } else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

	@Override
	public void onBackPressed() {
		dismissDialog();
        //手动取消 Paypal 和 导入的第三方
        if (mUrl.contains(URLs.WEB_URL_PAYPAL)) {
            PaymentHelper.notifyPaymentResult(TAG, this,  102, 4);
            finish();
        }else if (mUrl.contains(URLs.WEB_URL_PAYDOLLAR)) {
            PaymentHelper.notifyPaymentResult(TAG, this,  102, 16);
            finish();
        }else if (mUrl.contains(URLs.WEB_URL_UNION)) {
            PaymentHelper.notifyPaymentResult(TAG, this,  102, 8);
            finish();
        }else if (mWebView.canGoBack())
			mWebView.goBack();
		else
        super.onBackPressed();
	}

	DeepLinkHandler urlHandler = new DeepLinkHandler(TAG, this);
	/**
	 * 设置WebView代理
	 */
	private class PayWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
            // When the deep-link handler reports it handled the URL, returning true stops the
            // WebView from loading it.
            if (urlHandler.openWebViewLink(url, view))
                return true;
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recorded before the page runs any script, so getAsyncToken checks the origin of the
			// page now loading.
			mCurrentUrl = url;
			showDialog();
			super.onPageStarted(view, url, favicon);
			mWebView.clearCache(true);
			//加载期间暂不加载网络图片
			webSettings.setBlockNetworkImage(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissDialog();
			if(clearHistory)
            {
                clearHistory = false;
                mWebView.clearHistory();
            }

			super.onPageFinished(view, url);
			//页面加载完成后恢复网络图片加载
			webSettings.setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
			DialogSure dialogSure = new DialogSure(mContext);
			dialogSure.setContent(true, true, getString(R.string.cancel),getString(R.string.continue_anyway),getString(R.string.ssl_waring), "",R.drawable.general_icon_popup_attention_blue);

			dialogSure.setCallback(new DialogSure.SureCallBack() {
				public void dialogCall(boolean isSure) {
					sslHandler.cancel();
				}
			});

			dialogSure.show();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismissDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
				// -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE.
				if (errorCode == -11){	//SSL错误
					tv_web_erro_remind.setText(getText(R.string.web_https_remind));
				}
				String data = "页面加载...";
				data += "<style>body{text-align:center} </style>";//渲染居中显示，适配不同屏幕
				// Overwrites the failed page body with centred placeholder text before the WebView
				// is hidden behind the error panel.
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
				mWebView.setVisibility(View.GONE);
				l_erro_load.setVisibility(View.VISIBLE);
		}
	}

    /**
     * android向js传参
     */
    private class JsBridge {
        Context context;
        JsBridge(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void showToast(String showTxt){
            Toast.makeText(context, showTxt, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getAsyncToken(){
            // Hands out the token only when the current page has the same scheme, host and port as
            // the launch URL or the app web domain; any other page, or a null URL, gets null.
            String page = mCurrentUrl;
            if (sameOrigin(page, mUrl) || sameOrigin(page, KMApplication.getInstance().getWebDomain()))
                return mToken;
            return null;
        }

        @JavascriptInterface
        public void setTitle(String title){
            // Handed to ViewHandler so the value crosses from the bridge thread to the main
            // thread.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = title;
            ViewHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public String getAppVersion(){
            String version;
            // Non-release builds add the suffix " Dev", e.g. "2.1" becomes "2.1 Dev".
            if (BuildInfo.isPublishRelease())
                version = AppUtils.getVersionName(context);
            else
                version = AppUtils.getVersionName(context) + " Dev";
            return version;
        }

        @JavascriptInterface
        public String getLocalCity(){
            return KMApplication.getInstance().getCityShortName();
        }

        @JavascriptInterface
        public String getAppLanguage(){
            return AppUtils.getLanguage();
        }
    }

    static boolean sameOrigin(String a, String b) {
        if (a == null || b == null) return false;
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        return ua.getHost() != null && ua.getHost().equalsIgnoreCase(ub.getHost())
                && ua.getScheme() != null && ua.getScheme().equalsIgnoreCase(ub.getScheme())
                && ua.getPort() == ub.getPort();
    }

    Handler ViewHandler = new Handler(){
        public void handleMessage(Message msg){
        }
    };

    //接受支付结果
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in registerPushBroadcast is handled; other paystate
            // values, including the default 0 when the extra is missing, fall through silently.
            if (intent.getAction().equals("com.oblanix.user.PAYMENTRESULT")) {
                int paystate = intent.getIntExtra("paystate", 0);

                if (paystate == 1) {
                    Logger.logDebug("支付返回通知成功");
                    ToastUtils.showMessageOnce(mContext,getResources().getString(R.string.payment_success));
                    final String serverAddress = ((KMApplication) context
                            .getApplicationContext()).getWebDomain();
                    // getWebDomain is prefixed directly, so it must end with a slash for
                    // "my/account" to form a valid path.
                    mWebView.loadUrl(serverAddress + "my/account");
                    mWebView.clearHistory();
                    mWebView.clearCache(true);
                    clearHistory = true;
                } else if (paystate == 2) {
                    Logger.logDebug("支付返回通知失败");
                    ToastUtils.showMessageOnce(mContext, getResources().getString(R.string.payment_failed));
                } else if (paystate == 255) {
                    Logger.logDebug("支付返回通知其他问题");
                    ToastUtils.showMessageOnce(mContext, getResources().getString(R.string.payment_failed));
                } else if (paystate == 102) {
                    Logger.logDebug("Paypal／银联未知支付状态");
                }
            }
        }
    };


	/** 注册支付结果广播 **/
	public void registerPushBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.oblanix.user.PAYMENTRESULT");
		// Registered in onCreate; onDestroy unregisters it, so results reach this screen only
		// while it exists.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops any pending Volley requests tagged with this activity's TAG so none complete after
        // destruction.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroy();
	}
}
