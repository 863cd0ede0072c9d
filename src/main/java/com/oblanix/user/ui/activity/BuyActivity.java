/*
 * Runs a buy-by-search screen: the user types an item or taps a hot term, and step views are
 * stacked in l_test (first page, optional login, preview, then a count view that opens
 * ActivityOrderDetail). On start it asks for a location fix, which triggers a 3000 m nearby search
 * for a recommended shop. It also requests hot terms, which on success request shop
 * recommendations, and it requests an ad. Fields shared across callbacks steer navigation: poiInfo
 * prefills the first page, ispay and isOrder pick the back-navigation dialog, and isClose decides
 * whether confirming closes the screen. Camera or gallery results upload a thumbnail before the
 * first page shows it.
 */
package com.oblanix.user.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.CameraHelper;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.UrlSwithUtil;
import com.oblanix.user.config.AppGlobalConfig;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.AdsItem;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.dialog.DialogSure.SureCallBack;
import com.oblanix.user.ui.view.BuyCommonView;
import com.oblanix.user.ui.view.BuyPreviewView;
import com.oblanix.user.ui.view.BuyPreviewView.PreviewShowNextClick;
import com.oblanix.user.ui.view.CountView;
import com.oblanix.user.ui.view.CountView.CountClickListener;
import com.oblanix.user.ui.view.DrawableClickEditText;
import com.oblanix.user.ui.view.DrawableClickEditText.DrawRightListener;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.LoginView.LoginCallBack;
import com.oblanix.user.ui.view.MyDefineFrameLayout;
import com.oblanix.user.ui.view.OrderDetailView;
import com.oblanix.user.ui.view.OrderDetailView.OrderClickListener;
import com.oblanix.user.ui.view.TipsView;
import com.oblanix.user.ui.view.TipsView.OnItemClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps on the search box's right-hand drawable and the results of its own nearby searches
 * through the two interfaces it implements.
 */
public class BuyActivity extends BaseSubActivity implements
		DrawRightListener,OnGetPoiSearchResultListener{
	private Animation animBig;
	private BuyCommonView commonView;
	private BuyPreviewView previewView;
	private CountView countView;
	private ImageView spinnerImageView;
	private TextView tv_rec_shops, tv_rec_add_buy;
	private LoginView loginView;
	/**
	 * Last location fix; null until MyLocationListenner gets one, and searchShops uses that to
	 * choose between searching now and locating first.
	 */
	private LatLng latn;
	private OrderDetailView detailView;
	/**
	 * ispay turns true once the preview is confirmed and the count view is pushed, so back
	 * navigation then offers cancel or pay-later. onClickdrawRight resets both flags to false for
	 * each new search.
	 */
	private boolean ispay, isOrder;
	private DrawableClickEditText et_search;
	private List<String> data_hot, data_shop;
	private TipsView gird_hot, grid_shop;
	/**
	 * Set in onActivityResult before the upload and read back in reqSuccessListener: path is the
	 * full image, thumb_path is the file that is sent.
	 */
	private String path, thumb_path;
	private FrameLayout l_ads;
	private ImageView img_ads;
	private RelativeLayout l_rec;
	private LinearLayout buySearchVIew;
	private InputMethodManager imm;
	/**
	 * Stack of step views: addItemView pushes, and removeItemView pops and reports whether
	 * anything was removed. A child count of 1 is read as "only the bottom page remains".
	 */
	private MyDefineFrameLayout l_test;
	/**
	 * One reference shared by every request; each new progress dialog replaces it, and
	 * dialogDismiss closes whichever is current.
	 */
	private Dialog mLoadingDialog;
	private DialogSure dialogSure;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	AnimationDrawable spinner ;
	private PoiSearch mPoiSearch = null;
	/**
	 * First nearby result, renamed to the chosen shop, handed to each new first page. It is
	 * cleared whenever the user returns to the search panel or closes the recommendation card.
	 */
	private PoiInfo poiInfo;
	String shop;
	// 判断点击返回还是点击左上角返回
	boolean isClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be inflated before initUI looks them up.
		setContentView(R.layout.activity_buy);
		ImageView lay_buy = (ImageView) findViewById(R.id.lay_buy);
		AppGlobalConfig.setGlobalBackground(this, lay_buy);
		setActionBarTitle(getString(R.string.service_name_buy));
		prepareAnim();
		initUI();
	}

	private void prepareAnim()
	{
		animBig = AnimationUtils.loadAnimation(this, R.anim.die_small_return_big);
	}
	
	private void initUI() {
		// 初始化搜索对象
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// Created before locate() because locate() queries isStarted() on it.
		mLocClient = new LocationClient(this);
		// 开始定位
		locate();
		// Stays up until the recommendation response arrives or any request fails; the ads success
		// path does not close it.
		mLoadingDialog = CustomProgress.show(BuyActivity.this,
				getString(R.string.loading), false, null);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		data_hot = new ArrayList<String>();
		data_shop = new ArrayList<String>();

		// 广告
		l_ads = (FrameLayout) findViewById(R.id.l_ads);
		img_ads = (ImageView) findViewById(R.id.img_ads);
		l_rec = (RelativeLayout) findViewById(R.id.l_rec);
		spinnerImageView = (ImageView) findViewById(R.id.spinnerImageView);
		tv_rec_shops = (TextView) findViewById(R.id.tv_rec_shops);
		tv_rec_add_buy = (TextView) findViewById(R.id.tv_rec_add_buy);
		findViewById(R.id.rec_btn_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dropping poiInfo too keeps the next first page from being prefilled with
						// the dismissed shop.
						l_rec.setVisibility(View.GONE);
						poiInfo = null;
					}
				});
		buySearchVIew = (LinearLayout) findViewById(R.id.l_search);
		l_test = (MyDefineFrameLayout) findViewById(R.id.l_test);
		et_search = (DrawableClickEditText) findViewById(R.id.et_search);
		et_search.setDrawRightListener(this);
		// Only the hot-term success handler sends the recommendation request, so the two lists
		// load one after the other.
		KMApplication.getInstance().searchHot("BuyActivity", BuyActivity.this, "",
				searchHotSuccessListener(), reqErrorListener());
		KMApplication.getInstance().adsBuy("BuyActivity", BuyActivity.this,
				reqAdsSuccessListener(), 
				reqErrorListener());
	}

	private void searchShops() {
		// mPoiSearch is null only after onDestroy has run, so the search objects are rebuilt here
		// in that case.
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
			mLocClient = new LocationClient(this);
		}
		// With a known position it searches at once, using the shop name shown in tv_rec_add_buy
		// as the keyword; otherwise it locates first, and the location listener runs the same
		// search when the fix arrives.
		if(latn!=null)
			mPoiSearch.searchNearby(getPoiCitySearchOption(tv_rec_add_buy.getText().toString(), latn));
		else locate();
	}

	/**
	 * 开始定位
	 */
	private void locate() {
		// The isStarted() check keeps a running client from being reconfigured. The options ask
		// for an address, GPS, Baidu bd09ll coordinates and a 1000 ms scan span, though the
		// listener stops the client after its first non-null fix.
		if (!mLocClient.isStarted()) {
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * Despite the name, this builds a nearby search: keyword plus a 3000 m radius around latn.
	 */
	private PoiNearbySearchOption getPoiCitySearchOption(String key,
			LatLng latn) {
		PoiNearbySearchOption poiOption = new PoiNearbySearchOption();
		poiOption.keyword(key);
		poiOption.location(latn);
		poiOption.radius(3000);
		return poiOption;
	}

	@Override
	protected void onStop() {
		// Pairs with registerPushBroadcast in onResume; exceptions are swallowed, since
		// unregisterReceiver throws for a receiver that is not registered.
		try {
			if (detailView != null)
				unregisterReceiver(detailView.getRecerive());
		} catch (Exception e) {

		}
		// Location updates are not needed while the screen is hidden.
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
		super.onStop();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the periodic scan keeps trying; the first real fix is
			// stored, searched around, and the client is stopped so only one search runs.
			if (location != null) {
				latn = new LatLng(location.getLatitude(), location
						.getLongitude());
				mPoiSearch.searchNearby(getPoiCitySearchOption(
						tv_rec_add_buy.getText().toString(), latn));
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
	/**
	 * The spinner drawable is fetched and started only on the first call; later calls just swap it
	 * with the shop-count text (true shows the spinner, false shows the text).
	 */
	private void setAnim(boolean flag){
		if(spinner==null){
			spinner = (AnimationDrawable) spinnerImageView.getBackground();
	        spinner.start();
		}
        if(flag){
        	spinnerImageView.setVisibility(View.VISIBLE);
        	tv_rec_shops.setVisibility(View.GONE);
        }else{
        	tv_rec_shops.setVisibility(View.VISIBLE);
        	spinnerImageView.setVisibility(View.GONE);
        }
	}

	/**
	 * Callback routing: isAdd false asks to cancel via setDialog with isClose false. isAdd with a
	 * null entity pushes the login view, which remembers isCoupon. Any other entity pushes the
	 * preview. ImgUpgGet opens the camera or the gallery.
	 */
	private View getFirstPage(final String data) {
		commonView = new BuyCommonView(poiInfo,
				data, this, new BuyCommonView.ShowNextClick() {

					@Override
					public void showNext(boolean isAdd, BuyEntity data,
							boolean isCoupon) {
						if (!isAdd)
						{
							isClose = false;
							setDialog();
						}
						else if (isAdd && data == null)
							l_test.addItemView(getLoginView(isCoupon), true);
						else {
							l_test.addItemView(getPreviewView(data), true);
						}
					}

					@Override
					public void ImgUpgGet(boolean isPhoto) {
						getImg(isPhoto);
					}
				});
		return commonView.getView();
	}

	private View getLoginView(final boolean isCoupon) {
		loginView = new LoginView(this, new LoginCallBack() {

			@Override
			public void showNext() {
				// Login finished: pop the login view to reveal the first page, and unless login
				// was started for a coupon, let the first page continue to its preview.
				l_test.removeItemView();
				if (!isCoupon)
					commonView.setAddUpPreview();
			}
		});
		return loginView.createView();
	}

	private void getImg(boolean isPhoto) {
		if (isPhoto)
			CameraHelper.captureImage(this);
		else
			CameraHelper.pickImage(this);
	}

	private View getPreviewView(BuyEntity data) {
		previewView = new BuyPreviewView("BuyActivity", data, this,
				new PreviewShowNextClick() {

					@Override
					public void showNext(boolean isAdd, BuyOrderEntity data) {
						// isAdd false pops back to the first page. True clears the whole stack and
						// pushes the count view alone, so its child count of 1 plus ispay makes
						// back offer the pay dialog.
						if (!isAdd)
							l_test.removeItemView();
						else {
							l_test.removeAllItem();
							ispay = true;
							l_test.addItemView(getCountView(data), true);
						}
					}
				});
		return previewView.createView();
	}

	private View getCountView(BuyOrderEntity data) {
		countView = new CountView("1",
				data, this, new CountClickListener() {

					@Override
					public void showNext(boolean isAdd, BuyOrderEntity data) {
						// Hands the order id to the detail screen and finishes, so back does not
						// return to this flow.
						Intent intent = new Intent(BuyActivity.this,
								ActivityOrderDetail.class);
						intent.putExtra("data", data.getOrder_id());
						startActivity(intent);
						finish();
					}
				});
		return countView.getView();
	}

	private View getOrderDetailView(BuyOrderEntity data) {
		detailView = new OrderDetailView(data,
				this, new OrderClickListener() {

					@Override
					public void showNext(boolean isAdd, BuyOrderEntity data,
							String payType) {
						// Resets to the search panel: forgets the shop, pops this view and
						// animates the search panel back in.
						poiInfo=null;
						buySearchVIew.setAnimation(animBig);
						buySearchVIew.startAnimation(animBig);
						l_test.removeItemView();
						buySearchVIew.setVisibility(View.VISIBLE);
					}
				});
		return detailView.getView(false);
	}

	private void setDialog() {
		dialogSure = new DialogSure(this);
		dialogSure.setContent(true,
				getString(R.string.cancel),
				getString(R.string.ok), getString(
						R.string.cancel_order),
				getString(R.string.confirm_cancel_order),
				R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new SureCallBack() {

			@Override
			public void dialogCall(boolean flag) {
				// flag true is the confirm choice; false does nothing in either mode. With isClose
				// set (toolbar item) confirming finishes the activity; otherwise it pops the top
				// view and animates the search panel back.
				if (isClose) {
					if (flag)
					BuyActivity.this.finish();
				} else {
					if (flag) {
						poiInfo=null;
						l_test.removeItemView();
						buySearchVIew.setAnimation(animBig);
						buySearchVIew.startAnimation(animBig);
						buySearchVIew.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		dialogSure.show();
	}

	private void setOrderPayDialog(final String order_id) {
		dialogSure = new DialogSure(this);
		dialogSure.setContent(true,
				getString(R.string.cancel_order),
				getString(R.string.pay_later), getString(
						R.string.cancel_order),
				getString(R.string.confirm_cancel_order),
				R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new SureCallBack() {

			@Override
			public void dialogCall(boolean flag) {
				// flag true is pay later: pop and finish, leaving the order open. Otherwise it
				// shows a progress dialog and sends a cancel request for order_id, handled by
				// cancelSuccessListener.
				if (flag)
				{
					poiInfo=null;
					l_test.removeItemView();
					buySearchVIew.setVisibility(View.VISIBLE);
					finish();
				}
				else {
					mLoadingDialog = CustomProgress.show(BuyActivity.this,
							getString(R.string.cancel_order), false, null);
					KMApplication.getInstance().cancelOrder("BuyActivity", BuyActivity.this, order_id,
							"0", "", cancelSuccessListener(),
							reqErrorListener());
				}
			}
		});
		dialogSure.show();
	}

	public Listener<JSONObject> cancelSuccessListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getInt throws when "error" is missing, which lands in the catch and still
					// closes the dialog.
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								BuyActivity.this, true);
					} else {
						
						// countView is set because this dialog is only reached while ispay is
						// true. Marking the order dirty lets other screens refetch it before this
						// one finishes.
						KMApplication.getInstance().setOrderInfoDirty(
								countView.getOrderId());
						finish();
					}

				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	private void dialogDismiss() {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
	}

	@Override
	public void onBackPressed() {
		// Only the bottom page is showing, so leaving means abandoning the flow and a confirm
		// dialog is shown. If a view was popped and the container is no longer visible, the search
		// panel is restored; if nothing could be popped, default back handling runs.
		if (l_test.getChildCount()==1&&!isOrder) {
			if (ispay)
				setOrderPayDialog(countView.getOrderId());
			else {
				isClose = false;
				setDialog();
			}
		} else {
			if (l_test.removeItemView()) {
				if(l_test.getVisibility()!=View.VISIBLE){
					poiInfo=null;
					buySearchVIew.setAnimation(animBig);
					buySearchVIew.startAnimation(animBig);
					buySearchVIew.setVisibility(View.VISIBLE);
				}
			} else
				super.onBackPressed();
		}
	}
	
	@Override
	public void onActionBarItemClick(int itemId) {
		// Looks at container visibility, not depth, and sets isClose, so confirming closes the
		// whole screen instead of popping one step.
		if (l_test.getVisibility() == View.VISIBLE&& !isOrder) {
			if (ispay)
				setOrderPayDialog(countView.getOrderId());
			else {
				isClose = true;
				setDialog();
			}
		} else
			finish();
	}
	
	@Override
	public void onActionBarHomeClick() {
		// Behaves exactly like onBackPressed, including the fallback to default back handling when
		// there is nothing to pop.
		if (l_test.getChildCount()==1&&!isOrder) {
			if (ispay)
				setOrderPayDialog(countView.getOrderId());
			else {
				isClose = false;
				setDialog();
			}
		} else {
			if (l_test.removeItemView()) {
				if(l_test.getVisibility()!=View.VISIBLE){
					poiInfo=null;
					buySearchVIew.setAnimation(animBig);
					buySearchVIew.startAnimation(animBig);
					buySearchVIew.setVisibility(View.VISIBLE);
				}
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onClickdrawRight() {
		// Empty input is ignored. Otherwise the keyboard is hidden, flags and the recommendation
		// card are reset, and a first page is pushed for the text with every space removed; "green
		// tea" becomes "greentea".
		if (!TextUtils.isEmpty(et_search.getText().toString())) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			l_test.setVisibility(View.VISIBLE);
			buySearchVIew.setVisibility(View.GONE);
			isOrder = false;
			ispay = false;
			l_rec.setVisibility(View.GONE);
			l_test.addItemView(
					getFirstPage(et_search.getText().toString().replace(" ",
							"")), true);
			et_search.clearFocus();
			et_search.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == BuyCommonView.COUPONRESULT
				&& requestCode == BuyCommonView.COUPONREQUEST) {
			// A "nodata" extra means no coupon was chosen, so the first page reverts; otherwise
			// the Coupon in "result" is applied.
			if (data.hasExtra("nodata"))
				commonView.beNormal();
			else
				commonView.setCouponId((Coupon) data
						.getSerializableExtra("result"), true);
		}
		if (resultCode == BuyCommonView.MAPRESULTCODE) {
			if (data == null)
				return;
			// requestCode is passed through so the first page can tell which address was picked;
			// missing coordinates and id default to 0.
			commonView.setAdd(requestCode, data.getStringExtra("add"),
					data.getStringExtra("adddetail"),
					data.getDoubleExtra("lat", 0),
					data.getDoubleExtra("lon", 0),
					data.getIntExtra("add_id", 0));
		}
		if (data == null)
			Logger.logDebug("Result requestCode: " + requestCode + ",resultCode:"
					+ resultCode + "," + "data" + ": null");
		else
			Logger.logDebug("Result requestCode: " + requestCode + ",resultCode:"
					+ resultCode + "," + "data" + data.toString());
		// Request codes 0 and 1 are the camera and gallery results from CameraHelper. Only the
		// thumbnail is uploaded, while path keeps the full image for the local preview.
		if (requestCode == 1 || requestCode == 0) {
			File file = CameraHelper.getImageFile(this, requestCode,
					resultCode, data);
			// Returning here also skips super.onActivityResult.
			if (file == null)
				return;
			path = file.getAbsolutePath();
			thumb_path = CameraHelper.getThumbPath();
			KMApplication.getInstance().uploadFile("BuyActivity", BuyActivity.this,
					new File(thumb_path), reqSuccessListener(),
					reqErrorListener());
			// Shown after the upload is queued; reqSuccessListener or reqErrorListener closes it.
			mLoadingDialog = CustomProgress.show(BuyActivity.this,
					getString(R.string.uploading), false, null);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public Listener<JSONObject> reqSuccessListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								BuyActivity.this, true);
					} else {
						// The local preview is set before the server URL is parsed, so a response
						// without data.url still shows the image but leaves no URL on the first
						// page.
						commonView.setImg(
								path,
								ImageUtils.getBitmapByFile(new File(
										thumb_path)));
						String picturePath = response.getJSONObject("data")
								.getString("url");
						commonView.setImgUrl(picturePath);
					}

				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shared by every request in this screen: it closes whatever progress dialog is current and
	 * shows the network error toast.
	 */
	public ErrorListener reqErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(BuyActivity.this,
						getString(R.string.network_error1));
			}
		};
	}

	public Listener<JSONObject> searchHotSuccessListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					// The loading dialog is closed here only on failure; on success it stays open
					// for the chained recommendation request.
					if (error != 0) {
						dialogDismiss();
						ResponseErrorHander.handleError(response,
								BuyActivity.this, true);
					} else {
						JSONArray result = response.getJSONArray("data");
						for (int i = 0; i < result.length(); i++) {
							data_hot.add(result.getJSONObject(i).getString(
									"name"));
						}
						gird_hot = (TipsView) findViewById(R.id.gird_hot);
						gird_hot.initViews(data_hot, new OnItemClick() {

							@Override
							public void onClick(int positon) {
								// Tapping a hot term only fills the search box; the user still
								// taps the drawable to search.
								et_search.setText(data_hot.get(positon));
							}
						}, buySearchVIew);
						KMApplication.getInstance().searchRecommend("BuyActivity", BuyActivity.this,
								"", searchRecommendSuccessListener(),
								reqErrorListener());
					}

				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	public Listener<JSONObject> searchRecommendSuccessListener() {
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								BuyActivity.this, true);
					} else {
						JSONArray result = response.getJSONArray("data");
						for (int i = 0; i < result.length(); i++) {
							data_shop.add(result.getJSONObject(i).getString(
									"name"));
						}
						grid_shop = (TipsView) findViewById(R.id.grid_shop);
						grid_shop.initViews(data_shop, new OnItemClick() {

							@Override
							public void onClick(int positon) {
								// Tapping a shop shows the recommendation card, drops the old
								// result and puts the name in tv_rec_add_buy, which searchShops
								// reads as its keyword, with the spinner running until
								// onGetPoiResult.
								if (l_rec.getVisibility() != View.VISIBLE)
									l_rec.setVisibility(View.VISIBLE);
								poiInfo=null;
								tv_rec_add_buy.setText(data_shop.get(positon));
								setAnim(true);
								searchShops();
							}
						}, buySearchVIew);
					}

				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	public String getCurrentTime() {
		// Builds storagePath + "/test_camera/" + a 14-digit yyyyMMddHHmmss stamp + ".jpg"; a fixed
		// locale keeps the digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String filename = BitmapUtils.storagePath
				+ "/test_camera/" + sdf.format(new Date()) + ".jpg";
		return filename;
	}

	@Override
	protected void onResume() {
		try {
			// Re-registers the receiver that onStop unregistered; errors are ignored.
			if (detailView != null)
				detailView.registerPushBroadcast();
		} catch (Exception e) {
		}
		// Refreshes the detail view when it is the only child.
		if (l_test.getChildCount()==1 && detailView != null) {
			detailView.updateUi(true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog so it does not outlive the window.
		dialogDismiss();
		mLoadingDialog = null;
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			if (mLocClient.isStarted())
				mLocClient.stop();
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
			// Nulling it lets searchShops rebuild the search object if it is called again.
			mPoiSearch = null;
		}
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// No result or RESULT_NOT_FOUND shows the "none nearby" text. A result with a POI list
		// shows getTotalPoiNum and keeps the first POI, renamed to the chosen shop so the first
		// page displays that name. Every branch ends by hiding the spinner.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			tv_rec_shops.setText("附近暂无");
		} else if (result.getAllPoi() != null) {
			tv_rec_shops.setText(getResources().getString(
					R.string.number_of_shop_nearby, result.getTotalPoiNum()));
			poiInfo=result.getAllPoi().get(0);
			poiInfo.name=tv_rec_add_buy.getText().toString();
		} else
			tv_rec_shops.setText("附近暂无");
		setAnim(false);
	}
	public Listener<JSONObject> reqAdsSuccessListener()
	{
		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) 
			{
				// Only error 0 is parsed; any other code or a parse failure leaves the ad area
				// untouched, with no message.
				if (response != null)
				{
					Log.d("post success", response.toString());
					try
					{
						int error = response.getInt("error");
						if (error == 0)
						{
							displayAds(Ads.parse(response));
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
	}
	public void displayAds(Ads ads) 
	{
		// Only the first item is used, and only when it has a photo; its url becomes the click
		// target.
		if (ads != null) 
		{
			AdsItem[] items = ads.getItems();
			if(!TextUtils.isEmpty(items[0].getPhoto()))
			{
				KMApplication.getInstance().ImageLoad(
						items[0].getPhoto(),
						new BuyAdsImageListener(items[0].getUrl()));
			}
		}
	}
	private class  BuyAdsImageListener implements ImageListener
	{
		String url;
		public BuyAdsImageListener(String url)
		{
			this.url = url;
		}
		@Override
		public void onErrorResponse(VolleyError arg0) {
			
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) 
		{
			// Volley's ImageLoader can deliver a response with no bitmap before loading finishes,
			// so only a non-null bitmap is applied.
			if(response.getBitmap()!=null)
			{
				adsLoadCall(response.getBitmap(), url);
			}
		}
	}
	@SuppressLint("NewApi")
	private void adsLoadCall(Bitmap bitmap, final String url)
	{
		int px_5 = AppUtils.dpToPx(this, 5);
		l_ads.setBackgroundResource(R.drawable.index_bg_ads_bg);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) l_ads
				.getLayoutParams();
		l_ads.setPadding(px_5, px_5, px_5, px_5);
		l_ads.setLayoutParams(lp1);
		// Height follows the bitmap's aspect ratio at the view's current width: a 600x300 bitmap
		// gives 0.5, so a 1000 px wide view becomes 500 px tall.
		double iamgeRatio = ((float) bitmap.getHeight())
				/ ((float) bitmap.getWidth());
		FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(img_ads.getWidth(),
				(int) (iamgeRatio * img_ads.getWidth()));
		imageLp.gravity = Gravity.CENTER;
		img_ads.setLayoutParams(imageLp);

		img_ads.setImageBitmap(bitmap);
		img_ads.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap hands the ad's url to UrlSwithUtil, which decides where to navigate.
				UrlSwithUtil urlSwitch = new UrlSwithUtil(BuyActivity.this);
				urlSwitch.urlSwith(url);
			}
		});
	}
}
