/*
 * Hosts one web page inside the app and bridges it to native payment, sharing, image picking and
 * the session token. onCreate builds the WebView through initUI, installs PageClient and
 * ChromeClient, exposes JsBridge to page scripts as "Android", and registers a broadcast receiver
 * for payment results that onDestroy removes. A top-up call from a page records a channel in
 * mPayType and sends a deposit request. The success listener then reads mPayType to pick the
 * native payment flow. File-chooser callbacks from the WebView are kept in fields until
 * onActivityResult answers them under request code 1 or 2.
 */
package com.oblanix.user.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.analytics.ShareHelper;
import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.URLs;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.BBTWebView;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled"})
public class WebViewActivity
  extends BaseSubActivity
{
  private static final String TAG = "WebViewActivity";
  private static final int FILECHOOSER_RESULTCODE = 1;
  private static final int FILE_CHOOSER_RESULT_CODE = 2;
  private Typeface iconTypeface;
  private String mUrl;
  private String mToken;
  private String mTitle;
  private boolean clearHistory;
  private ProgressBar progressbar;
  private RelativeLayout l_erro_load;
  private BBTWebView mWebView;
  private Context mContext;
  private WebSettings webSettings;
  private TextView tv_web_erro_remind;
  private TextView tv_detail;
  // Loading spinner shared by showDialog and dismissDialog; it is null whenever no spinner has
  // been created since the last dismissal.
  Dialog dialog;
  // Channel code written by the JsBridge payment methods before a deposit request is sent, and
  // read by reqSuccessListener when the response arrives: 1 and 2 take the channel-payment path,
  // and 4, 8 and 16 take the page-payment path.
  private int mPayType;
  private ShareHelper mShareUtil;
  // Address of the page now loading, updated in onPageStarted and read by getAsyncToken. It is
  // volatile because @JavascriptInterface methods run on a WebView background thread, not the main
  // thread.
  private volatile String mCurrentUrl;
  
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

    // Pages whose title ends with the promotion_list string get a scan icon in action bar slot 2;
    // onActionBarItemClick repeats the same title test before opening ScanActivity.
    if (mTitle.endsWith(getString(R.string.promotion_list))) {
      setActionBarItemIcon(2, R.drawable.coupon_btn_scan_n);
      setActionBarItemIconVisibility(2, 0);
    }

    initUI();

    registerPushBroadcast();

    mContext = this;
  }

  @Override
  protected void onDestroy() {
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
    // Deposit requests are sent with the tag "WebViewActivity", so cancelling that tag keeps a
    // late response from calling back into a destroyed activity.
    VolleyRequestUtil.cancelRequestsByTag("WebViewActivity");

    super.onDestroy();
  }

  private void initUI() {
    FrameLayout mWebViewContainer = (FrameLayout) findViewById(R.id.webView_container);
    // The WebView is built in code and added to the container at MATCH_PARENT size, passed as -1,
    // -1. progressbar is read from it afterwards, so it must exist before that line runs.
    mWebView = new BBTWebView(this);
    mWebView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    mWebViewContainer.addView(mWebView);

    tv_web_erro_remind = ((TextView)findViewById(R.id.tv_web_erro_remind));
    iconTypeface = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
    l_erro_load = ((RelativeLayout)findViewById(R.id.l_erro_load));
    // The retry button undoes what onReceivedError did: it shows the WebView again, hides the
    // error panel and reloads the failed page.
    l_erro_load.findViewById(R.id.load_err).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mWebView.setVisibility(View.VISIBLE);
        l_erro_load.setVisibility(View.GONE);
        mWebView.reload();
      }
    });
    if (getIntent().hasExtra("order_statu")) {
      TextView tv=(TextView)findViewById(R.id.tv_detail);
      tv.setText(getIntent().getStringExtra("order_statu"));
      tv.setVisibility(View.VISIBLE);
    }

    progressbar = mWebView.getProgressbar();

    // mCurrentUrl is seeded before the first load so getAsyncToken has a page to compare against
    // before onPageStarted first fires.
    mCurrentUrl = mUrl;
    mWebView.loadUrl(mUrl);
    // Every public @JavascriptInterface method of JsBridge becomes callable from page script as
    // window.Android.
    mWebView.addJavascriptInterface(new JsBridge(this), "Android");
    webSettings = mWebView.getSettings();

    webSettings.setBuiltInZoomControls(false);
    webSettings.setDefaultTextEncodingName("UTF-8");
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setDisplayZoomControls(false);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setLoadWithOverviewMode(true);
    setNeedCache(webSettings);
    mWebView.setWebChromeClient(new ChromeClient());
    mWebView.setWebViewClient(new PageClient());

    // The app's own suffix is appended to the existing user agent, not swapped in for it, so the
    // server can spot in-app traffic and the engine's identifiers stay intact.
    String ua = mWebView.getSettings().getUserAgentString();
    mWebView.getSettings().setUserAgentString(ua + " " + AppUtils.getUserAgentSuffix(this));
  }

  @Override
  public void onActionBarHomeClick() {
    dismissDialog();
    // While the starting URL is a payment page, leaving reports paystate 102 with that page's
    // channel code (4, 16 or 8, the same values as mPayType) and closes the activity instead of
    // stepping back through the payment pages.
    if (mUrl.contains(URLs.WEB_URL_PAYPAL)) {
      PaymentHelper.notifyPaymentResult("WebViewActivity", this, 102, 4);
      finish();
    } else if (mUrl.contains(URLs.WEB_URL_PAYDOLLAR)) {
      PaymentHelper.notifyPaymentResult("WebViewActivity", this, 102, 16);
      finish();
    } else if (mUrl.contains(URLs.WEB_URL_UNION)) {
      PaymentHelper.notifyPaymentResult("WebViewActivity", this, 102, 8);
      finish();
    } else if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      finish();
    }
  }

  @Override
  public void onActionBarItemClick(int itemId) {
    // itemId is treated as a bit set, so any id with bit 0x2 set counts as the scan slot.
    if (((itemId & 0x2) > 0) &&
      (mTitle.endsWith(getString(R.string.promotion_list))))
      startActivity(new Intent(this, ScanActivity.class));
  }

  private void setDialog()
  {
    // Shown after a page calls afterRate; only the confirm button finishes the activity, and
    // cancel leaves the page open.
    mDialogSure = new DialogSure(this);
    mDialogSure.setContent(false, false, getString(R.string.cancel), getString(R.string.ok), "评价成功", "返回订单详情", 
      R.drawable.general_icon_popup_attention_blue);
    mDialogSure.setCallback(new DialogSure.SureCallBack() {
      public void dialogCall(boolean isSure) {
        if (isSure)
          WebViewActivity.this.finish();
      }
    });
    mDialogSure.show();
  }

  private void setNeedCache(WebSettings settings) {
    // -1 is WebSettings.LOAD_DEFAULT, which serves cached content while it is still valid and uses
    // the network otherwise.
    settings.setCacheMode(-1);

    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
    // 5242880 bytes is 5 × 1024 × 1024, a 5 MiB application cache.
    settings.setAppCacheMaxSize(5242880L);
    settings.setAllowFileAccess(true);
    settings.setAppCacheEnabled(true);
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      // paystate 1 means success, 2 and 255 are both shown as failure, and 102 is only logged; any
      // other value does nothing.
      if (intent.getAction().equals("com.oblanix.user.PAYMENTRESULT")) {
        int paystate = intent.getIntExtra("paystate", 0);
        if (paystate == 1) {
          Logger.logDebug("支付返回通知成功");
          ToastUtils.showMessageOnce(mContext, getResources().getString(R.string.payment_success));

          // On success the page is replaced by the account page under the web domain. Clearing
          // history here and again in onPageFinished, through the clearHistory flag, means Back
          // cannot return to the payment pages once the new page has loaded.
          String url = ((KMApplication)context.getApplicationContext()).getWebDomain() + "my/account";
          mWebView.loadUrl(url);
          mWebView.clearHistory();
          mWebView.clearCache(true);
          clearHistory = true;
        } else if (paystate == 2) {
          Logger.logDebug("支付返回通知失败");
          ToastUtils.showMessageOnce(mContext, getResources().getString(R.string.payment_failed));
        } else if (paystate == 255) {
          Logger.logDebug("支付返回通知其他问题");
          ToastUtils.showMessageOnce(mContext, getResources().getString(R.string.payment_failed));
        } else if (paystate == 102)
          Logger.logDebug("Paypal／银联未知支付状态");
      }
    }
  };

  
  private void showDialog()
  {
    // An existing spinner is reused and only re-shown if hidden, so repeated onPageStarted calls
    // do not stack dialogs.
    if (dialog != null) {
      if (!dialog.isShowing())
        dialog.show();
      return;
    }
    dialog = CustomProgress.show(this, getString(R.string.loading), true, null);
  }

  private void dismissDialog()
  {
    // Any exception from dismiss is swallowed, and the finally block always nulls the field, so
    // the next showDialog builds a fresh spinner.
    try {
      if ((dialog != null) && (dialog.isShowing()))
        dialog.dismiss();
    }
    catch (IllegalArgumentException e) {
    }
    catch (Exception e) {
    }
    finally {
      dialog = null;
    }
  }

  @Override
  public void onBackPressed() {
    dismissDialog();
    // Same payment-page exits as the action bar Home button. Outside payment pages, Back goes
    // through WebView history first and closes the activity only when no history is left.
    if (mUrl.contains(URLs.WEB_URL_PAYPAL)) {
      PaymentHelper.notifyPaymentResult("WebViewActivity", this, 102, 4);
      finish();
    } else if (mUrl.contains(URLs.WEB_URL_PAYDOLLAR)) {
      PaymentHelper.notifyPaymentResult("WebViewActivity", this, 102, 16);
      finish();
    } else if (mUrl.contains(URLs.WEB_URL_UNION)) {
      PaymentHelper.notifyPaymentResult("WebViewActivity", this, 102, 8);
      finish();
    } else if (mWebView.canGoBack())
      mWebView.goBack();
    else
      super.onBackPressed();
  }

  // Created with the activity itself, and consulted by PageClient for every navigation the page
  // starts.
  DeepLinkHandler urlInterceptor = new DeepLinkHandler("WebViewActivity", this);

  private DialogSure mDialogSure;

  // Holds "file:" plus the camera output path from the latest pictureIntentSetup call;
  // onActivityResult uses it when the chooser returns no data, which happens when the camera
  // stored the photo itself.
  String mCameraPhotoPath;

  private Intent pictureIntentSetup()
  {
    Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    // Output setup happens only when a camera activity resolves; otherwise the bare intent is
    // returned and mCameraPhotoPath keeps its previous value.
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      File photoFile = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "bbt");

      if (!photoFile.exists()) {
        photoFile.mkdirs();
      }

      // Each capture gets a new name under Pictures/bbt, e.g. bbt_1700000000000.jpg for that
      // millisecond value, so earlier photos are not overwritten.
      photoFile = new File(photoFile + File.separator + "bbt_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

      takePictureIntent.putExtra("PhotoPath", "file:" + mCameraPhotoPath);

      if (photoFile != null) {
        mCameraPhotoPath = ("file:" + photoFile.getAbsolutePath());
        takePictureIntent.putExtra("output", Uri.fromFile(photoFile));
      }
    }

    return takePictureIntent;
  }

  private String mCameraFilePath = null;
  private Uri mCapturedImageURI = null;
  private ValueCallback<Uri> mUploadMessage;
  private ValueCallback<Uri[]> mFilePathCallbackArray = null;

  private boolean showChooserDialog(Intent captureIntent)
  {
    Intent imageChooserIntent = new Intent("android.intent.action.GET_CONTENT");
    imageChooserIntent.addCategory("android.intent.category.OPENABLE");
    imageChooserIntent.setType("image/*");
    // The camera intent, when present, is offered alongside the gallery picker as an extra choice
    // in the same chooser.
    Intent[] extraInitialIntents = captureIntent != null ? new Intent[] { captureIntent } : 
      new Intent[0];
    Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
    chooserIntent.putExtra("android.intent.extra.INTENT", imageChooserIntent);
    chooserIntent.putExtra("android.intent.extra.TITLE", getString(R.string.please_select));
    chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", extraInitialIntents);
    // Request code 2 routes the result to the Uri[] branch of onActivityResult. Returning true
    // tells the WebView this activity owns the callback and will answer it.
    startActivityForResult(chooserIntent, 2);
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Code 1 serves the single-Uri callback stored by openImageChooser; -1 is RESULT_OK. No data
    // means the camera wrote to mCapturedImageURI, and otherwise the picked content is resolved to
    // a file path through get.
    if (requestCode == 1) {
      if (this.mUploadMessage == null) {
        return;
      }
      Uri result = null;
      try {
        if (resultCode == -1)
          if (data == null)
            result = this.mCapturedImageURI;
          else
            result = Uri.fromFile(get(data));
      }
      catch (Exception e) {
        // If resolving the file fails, the error is shown and result stays null, yet the callback
        // below still receives null, so the page is never left waiting.
        Toast.makeText(getApplicationContext(), "activity :" + e, 1)
          .show();
      }

      this.mUploadMessage.onReceiveValue(result);
      // Each callback is answered exactly once and then dropped, so a later result cannot reach a
      // stale page.
      this.mUploadMessage = null;
    } else if (requestCode == 2) {
      Uri[] results = null;
      if (null == this.mFilePathCallbackArray) {
        return;
      }
      // Cancelling the chooser, or any result other than OK, answers the page with null so its
      // file input resets.
      if ((resultCode != -1) || (requestCode != 2)) {
        this.mFilePathCallbackArray.onReceiveValue(results);
        this.mFilePathCallbackArray = null;
        return;
      }

      if (null == this.mFilePathCallbackArray) {
        return;
      }

      // With no data the camera branch supplies the saved photo path; otherwise the picked item's
      // URI string is passed as a single-element array.
      if (data == null) {
        if (this.mCameraPhotoPath != null)
          results = new Uri[] { Uri.parse(this.mCameraPhotoPath) };
      }
      else if (data.getDataString() != null) {
        results = new Uri[] { Uri.parse(data.getDataString()) };
      }

      this.mFilePathCallbackArray.onReceiveValue(results);
      this.mFilePathCallbackArray = null;
    } else {
      // Other request codes belong to the base activity or to the share helper, which is only set
      // up in some cases and so is null-checked.
      super.onActivityResult(requestCode, resultCode, data);
      if (mShareUtil != null) {
        mShareUtil.onActivityResult2(requestCode, resultCode, data);
      }
    }
  }

  private File get(Intent data) {
    Uri selectedImageUri = data.getData();
    System.out.println(selectedImageUri.getPath());
    // "_data" is the MediaStore column holding a file-system path; the first row of the query
    // supplies the path that becomes the returned File.
    String[] filePathColumn = { "_data" };

    Cursor cursor = getContentResolver().query(selectedImageUri, 
      filePathColumn, null, null, null);
    cursor.moveToFirst();

    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    String picturePath = cursor.getString(columnIndex);

    return new File(picturePath);
  }

  public void registerPushBroadcast() {
    IntentFilter homeFilter = new IntentFilter();
    homeFilter.addAction("com.oblanix.user.PAYMENTRESULT");
    // Registered in onCreate and unregistered in onDestroy, so payment-result broadcasts reach
    // this page only while the activity exists.
    registerReceiver(this.receiver, homeFilter);
  }

  public Response.Listener<JSONObject> reqSuccessListener() {
    return new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        handleResponse(response);
      }

      public void handleResponse(JSONObject response) {
        try {
          Logger.logInfo("response+" + response.toString());
          // A nonzero "error" field goes to the shared error handler; otherwise data.payment_id
          // and data.amount feed the channel chosen by mPayType.
          if (response.getInt("error") != 0) {
            ResponseErrorHandler.handleError(response, WebViewActivity.this.mContext, true);
          } else {
            String paymentId = response.getJSONObject("data").getString("payment_id");
            double amount = response.getJSONObject("data").getDouble("amount");
            if (WebViewActivity.this.mPayType == 1) {
              String notifyUrl = KMApplication.getInstance().getApiDomain() + "WxPay/notify";
              // 4 is BigDecimal.ROUND_HALF_UP, so amount 12.5 becomes "12.50" and 12.345 becomes
              // "12.35", always with two decimals.
              String money = new BigDecimal(String.valueOf(amount)).setScale(2, 4).toString();
              PaymentHelper.startChannelPayment("WebViewActivity", WebViewActivity.this.mContext, 1, notifyUrl, paymentId, money);
            } else if (WebViewActivity.this.mPayType == 2) {
              String notifyUrl = KMApplication.getInstance().getApiDomain() + "AlipayCallBack/notify";
              String money = new BigDecimal(String.valueOf(amount)).setScale(2, 4).toString();
              PaymentHelper.startChannelPayment("WebViewActivity", WebViewActivity.this.mContext, 2, notifyUrl, paymentId, money);
            } else if (WebViewActivity.this.mPayType == 8) {
              // Types 8, 16 and 4 open a payment page built from the API domain and the URLs
              // constant, and they also pass the currency from the response, which the notify-URL
              // channels 1 and 2 do not.
              String payUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_UNION;
              String money = new BigDecimal(String.valueOf(amount)).setScale(2, 4).toString();
              PaymentHelper.startPayment(WebViewActivity.this.mContext, WebViewActivity.this.mPayType, payUrl, paymentId, money,
                response.getJSONObject("data").getString("currency"));
            } else if (WebViewActivity.this.mPayType == 16) {
              String payUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYDOLLAR;
              String money = new BigDecimal(String.valueOf(amount)).setScale(2, 4).toString();
              PaymentHelper.startPayment(WebViewActivity.this.mContext, WebViewActivity.this.mPayType, payUrl, paymentId, money,
                response.getJSONObject("data").getString("currency"));
            } else if (WebViewActivity.this.mPayType == 4) {
              String payUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYPAL;
              String money = new BigDecimal(String.valueOf(amount)).setScale(2, 4).toString();
              PaymentHelper.startPayment(WebViewActivity.this.mContext, WebViewActivity.this.mPayType, payUrl, paymentId, money,
                response.getJSONObject("data").getString("currency"));
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    };
  }

  // Any network failure of the deposit request only shows a toast; mPayType is left as it was.
  public Response.ErrorListener reqErrorListener() {
    return new Response.ErrorListener() {
      public void onErrorResponse(VolleyError error) {
        ToastUtils.showMessageOnce(WebViewActivity.this.mContext,
          WebViewActivity.this.mContext.getResources().getString(R.string.network_error1));
      }
    };
  }

  private class JsBridge
  {
    Context context;

    JsBridge(Context context)
    {
      this.context = context;
    }

    @JavascriptInterface
    public void showToast(String str)
    {
      Toast.makeText(this.context, str, 0).show();
    }

    @JavascriptInterface
    public String getAsyncToken()
    {
      String page = WebViewActivity.this.mCurrentUrl;
      // The token is handed out only when WebPayActivity.sameOrigin matches the current page
      // against the starting URL or the app's web domain; pages navigated to elsewhere get null.
      if (WebPayActivity.sameOrigin(page, WebViewActivity.this.mUrl) || WebPayActivity.sameOrigin(page, KMApplication.getInstance().getWebDomain()))
        return WebViewActivity.this.mToken;
      return null;
    }

    @JavascriptInterface
    public void afterRate()
    {
      WebViewActivity.this.setDialog();
    }

    @JavascriptInterface
    public void setTitle(String title)
    {
      Message message = new Message();
      message.what = 0;
      message.obj = title;
    }

    @JavascriptInterface
    public void doShareNative(String urlJson)
    {
      try {
        JSONObject shareJson = new JSONObject(urlJson);
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.TEXT", shareJson
          .optString("text", ""));
        shareIntent.putExtra("android.intent.extra.TITLE", 
          WebViewActivity.this.getString(R.string.bbt_share));
        shareIntent.setType("text/plain");
        WebViewActivity.this.startActivity(Intent.createChooser(shareIntent, 
          WebViewActivity.this.getString(R.string.share_to)));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @JavascriptInterface
    public String getAppVersion()
    {
      if (BuildInfo.isPublishRelease()) {
        return AppUtils.getVersionName(this.context);
      }
      // Builds that are not publish releases report the version name with " Dev" added, e.g.
      // "2.3.1 Dev" for version name 2.3.1.
      return AppUtils.getVersionName(this.context) + " Dev";
    }

    @JavascriptInterface
    public void aliPay(float money) {
      // Rounds to cents before sending: 9.999 × 100 = 999.9, which rounds to 1000, then divided by
      // 100 gives 10.0, sent as "10.0".
      float point = Math.round(money * 100.0F) / 100.0F;
      Toast.makeText(this.context, "打开支付宝...", 1).show();
      WebViewActivity.this.mPayType = 2;
      // The third and fourth arguments "3" and "1" are passed as fixed strings; the response is
      // handled by reqSuccessListener with mPayType already set to 2.
      KMApplication.getInstance().paymentOrderDeposit("WebViewActivity", WebViewActivity.this.mContext, String.valueOf(point), "3", "1", "", "", WebViewActivity.this.reqSuccessListener(), WebViewActivity.this.reqErrorListener());
    }

    @JavascriptInterface
    public void weixinPay(float money) {
      float point = Math.round(money * 100.0F) / 100.0F;
      Toast.makeText(this.context, "打开微信支付...", 1).show();
      WebViewActivity.this.mPayType = 1;
      KMApplication.getInstance().paymentOrderDeposit("WebViewActivity", WebViewActivity.this.mContext, String.valueOf(point), "3", "2", "", "", WebViewActivity.this.reqSuccessListener(), WebViewActivity.this.reqErrorListener());
    }

    @JavascriptInterface
    public void topup(float money, int topupType) {
      float point = Math.round(money * 100.0F) / 100.0F;
      // Maps the page's top-up code to mPayType: 1→2, 2→1, 10→8, 12→16, 8→4. Any other code keeps
      // the previous mPayType, while the raw code is still sent in the request.
      String topupWay = String.valueOf(topupType);
      if (topupWay.equals("1"))
        WebViewActivity.this.mPayType = 2;
      else if (topupWay.equals("2"))
        WebViewActivity.this.mPayType = 1;
      else if (topupWay.equals("10"))
        WebViewActivity.this.mPayType = 8;
      else if (topupWay.equals("12"))
        WebViewActivity.this.mPayType = 16;
      else if (topupWay.equals("8")) {
        WebViewActivity.this.mPayType = 4;
      }
      KMApplication.getInstance().paymentOrderDeposit("WebViewActivity", WebViewActivity.this.mContext, String.valueOf(point), "3", String.valueOf(topupType), "", "", WebViewActivity.this.reqSuccessListener(), WebViewActivity.this.reqErrorListener());
    }

    @JavascriptInterface
    public String getLocalCity() {
      return KMApplication.getInstance().getCityShortName();
    }

    @JavascriptInterface
    public String getAppLanguage() {
      return AppUtils.getAppLanguage();
    }
  }

  private class PageClient extends WebViewClient
  {
    public PageClient()
    {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Each navigation is handed to DeepLinkHandler; its return value decides whether the WebView
      // loads the URL itself (false) or treats it as handled (true).
      return WebViewActivity.this.urlInterceptor.openWebViewLink(url, view);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // Recorded before anything else so getAsyncToken checks the origin of the page now loading,
      // not the one being left.
      WebViewActivity.this.mCurrentUrl = url;
      WebViewActivity.this.showDialog();
      super.onPageStarted(view, url, favicon);
      WebViewActivity.this.mWebView.clearCache(true);
      // Network images are blocked while the page loads, so text and layout can appear first;
      // onPageFinished lifts the block.
      WebViewActivity.this.webSettings.setBlockNetworkImage(true);
    }

    public void onPageFinished(WebView view, String url) {
      WebViewActivity.this.dismissDialog();
      // The flag is set by a successful payment broadcast; clearing once the new page has finished
      // removes entries the earlier clearHistory could not drop, and it then resets so later pages
      // keep their history.
      if (WebViewActivity.this.clearHistory) {
        WebViewActivity.this.clearHistory = false;
        WebViewActivity.this.mWebView.clearHistory();
      }
      super.onPageFinished(view, url);

      WebViewActivity.this.webSettings.setBlockNetworkImage(false);
    }

    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
      WebViewActivity.this.mDialogSure = new DialogSure(WebViewActivity.this.mContext);
      WebViewActivity.this.mDialogSure.setContent(true, true, WebViewActivity.this.getString(R.string.cancel), WebViewActivity.this.getString(R.string.continue_anyway), 
        WebViewActivity.this.getString(R.string.ssl_waring), 
        "", R.drawable.general_icon_popup_attention_blue);
      WebViewActivity.this.mDialogSure.setCallback(new DialogSure.SureCallBack()
      {
        public void dialogCall(boolean isSure) {
          // The callback cancels the request whatever isSure is, so the page never loads past a
          // certificate error.
          handler.cancel();
        }
      });
      WebViewActivity.this.mDialogSure.show();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      WebViewActivity.this.dismissDialog();
      super.onReceivedError(view, errorCode, description, failingUrl);
      // The failed page's body is replaced with a short placeholder before the WebView is hidden,
      // so the failed content does not show if the view reappears before a reload.
      view.loadUrl(
        "javascript:document.body.innerHTML=\"" + 
        "页面加载..." + 
        "<style>body{text-align:center} " + 
        "</style>" + "\"");

      // -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, which gets the HTTPS-specific message in
      // the error panel.
      if (errorCode == -11) {
        WebViewActivity.this.tv_web_erro_remind.setText(WebViewActivity.this.getText(R.string.web_https_remind));
      }
      WebViewActivity.this.mWebView.setVisibility(View.GONE);
      WebViewActivity.this.l_erro_load.setVisibility(View.VISIBLE);
    }
  }

  private class ChromeClient extends WebChromeClient
  {
    private ChromeClient()
    {
    }

    public void onProgressChanged(WebView view, int newProgress)
    {
      // At 100 the bar is hidden. Below that it is shown again if hidden (8 is View.GONE) and set
      // to the new value, so a reload brings the bar back.
      if (newProgress == 100) {
        WebViewActivity.this.progressbar.setVisibility(View.GONE);
      } else {
        if (WebViewActivity.this.progressbar.getVisibility() == 8)
          WebViewActivity.this.progressbar.setVisibility(View.VISIBLE);
        WebViewActivity.this.progressbar.setProgress(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID)
    {
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
      onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), 
        consoleMessage.sourceId());
      // Returning true marks each console message as handled, so the WebView does not log it by
      // default; it is only passed to the empty three-argument overload.
      return true;
    }

    public void openImageChooser(ValueCallback<Uri> uploadMsg) {
      openImageChooser(uploadMsg, "");
    }

    public void openImageChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
      // The callback is stored before the intents are built, so onActivityResult with code 1 can
      // answer it; the camera output URI is kept for the no-data case.
      WebViewActivity.this.mUploadMessage = uploadMsg;
      try {
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "bbt");

        if (!imageStorageDir.exists()) {
          imageStorageDir.mkdirs();
        }

        File file = new File(imageStorageDir + File.separator + "bbt_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

        WebViewActivity.this.mCapturedImageURI = Uri.fromFile(file);

        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");

        captureIntent.putExtra("output", WebViewActivity.this.mCapturedImageURI);

        Intent i = new Intent("android.intent.action.GET_CONTENT");

        i.addCategory("android.intent.category.OPENABLE");
        i.setType("image/*");

        Intent chooserIntent = Intent.createChooser(i, WebViewActivity.this.getString(R.string.please_select));

        // The camera capture is offered as an extra choice next to the gallery picker, and request
        // code 1 selects the single-Uri branch.
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[] { captureIntent });

        WebViewActivity.this.startActivityForResult(chooserIntent, 1);
      } catch (Exception e) {
        Toast.makeText(WebViewActivity.this.getBaseContext(), "Exception:" + e, 
          1).show();
      }
    }

    /**
     * The capture argument is ignored; all single-Uri variants meet in the two-argument form.
     */
    public void openImageChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
      openImageChooser(uploadMsg, acceptType);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
      // A callback still pending from an earlier chooser is answered with null first, since the
      // WebView expects every callback to be answered before it opens another chooser.
      if (WebViewActivity.this.mFilePathCallbackArray != null) {
        WebViewActivity.this.mFilePathCallbackArray.onReceiveValue(null);
      }
      WebViewActivity.this.mFilePathCallbackArray = filePathCallback;

      Intent takePictureIntent = WebViewActivity.this.pictureIntentSetup();

      return WebViewActivity.this.showChooserDialog(takePictureIntent);
    }
  }
  
}
