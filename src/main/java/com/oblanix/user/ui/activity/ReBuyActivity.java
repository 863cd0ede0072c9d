/*
 * Runs a repeat-purchase flow as a stack of pages inside a MyDefineFrameLayout. The purchase form
 * is pushed first. From there either a login page or an order preview is pushed, and once the
 * preview confirms, the stack is cleared and an order/count page becomes the only page. The back,
 * home and action-bar handlers follow one rule: on the last page, unless isOrder is set, they show
 * a confirm dialog, which becomes a pay-later/cancel-order dialog once ispay is set.
 * onActivityResult routes coupon, map-address and photo results back into the form, and the dialog
 * field holds whichever progress dialog the Volley listeners later dismiss.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.CameraHelper;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.AppGlobalConfig;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.GetPoiInfo;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.BuyCommonView;
import com.oblanix.user.ui.view.BuyPreviewView;
import com.oblanix.user.ui.view.CountView;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;
import com.oblanix.user.ui.view.OrderDetailView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReBuyActivity extends BaseSubActivity{
	private BuyCommonView commonView;
	private CountView countView;
	private BuyPreviewView previewView;
	private OrderDetailView detailView;
	private MyDefineFrameLayout l_test;
	/**
	 * Absolute path of the captured or picked image, saved before the upload so the success
	 * listener can hand it to the form.
	 */
	private String path;
	/**
	 * Thumbnail path from CameraHelper; this file, not the full image, is uploaded and decoded for
	 * display.
	 */
	private String thumb_path; 
	/**
	 * Current progress dialog, replaced on each upload or cancel request and dismissed through
	 * dialogDismiss.
	 */
	private Dialog dialog;
	private DialogSure dialogSure;
	private LoginView loginView;
	private boolean isOrder;
	/**
	 * Set when the preview confirms an order, so later back/close actions offer cancelling the
	 * placed order instead of just leaving.
	 */
	private boolean ispay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take);
		ImageView lay_buy= (ImageView) findViewById(R.id.lay_take);
		AppGlobalConfig.setGlobalBackground(this, lay_buy);
		setActionBarTitle(getString(R.string.service_name_buy));
		initUI();
	} 
	
	private void initUI() {
		l_test = (MyDefineFrameLayout) findViewById(R.id.l_detail);
		PoiInfo poiInfo=null;
		// A "poi1" extra is converted from GetPoiInfo into a Baidu PoiInfo to prefill the form's
		// location; without it the form gets null.
		if(getIntent().hasExtra("poi1")){ 
			GetPoiInfo getInfo=(GetPoiInfo) getIntent().getSerializableExtra("poi1");
			poiInfo=new PoiInfo();
			poiInfo.address=getInfo.getAddress();
			poiInfo.name=getInfo.getName();
			LatLng latlng=new LatLng(getInfo.getLat(), getInfo.getLon());
			poiInfo.location=latlng;
		} 
		l_test.addItemView(getFirstPage("",poiInfo), false);
		if(getIntent().hasExtra("data")){
			// The "data" extra prefills the form from a previous order; this must follow
			// getFirstPage because commonView is only created there.
			commonView.setHisData((BuyOrderEntity) getIntent().getSerializableExtra("data"));
		}
	} 
	
	@Override
	protected void onStop() {
		// Exceptions are swallowed, so a receiver that was never registered does not break
		// stopping.
		try{
			if(detailView!=null){
				unregisterReceiver(detailView.getRecerive());
			}
		}catch(Exception e){
			
		}
		super.onStop();
	}
	
	private View getFirstPage(String tag, PoiInfo poiInfo){
		commonView = new BuyCommonView(poiInfo,tag, this, new BuyCommonView.ShowNextClick() {
			
			@Override
			public void showNext(boolean isAdd, BuyEntity data,boolean isCoupon) {
				// isAdd false means the form asked to leave, which opens the cancel confirmation;
				// with isAdd true, a null BuyEntity leads to the login page, otherwise to the
				// preview.
				if(!isAdd){
					isClose=false;
					setDialog();
				}else{
					if(isAdd&&data==null){
						l_test.addItemView(getLoginView(isCoupon),true);
					}else{
						l_test.addItemView(getPreviewView(data), true);
					}
					
				}
			}

			@Override
			public void ImgUpgGet(boolean isPhoto) {
				getImg(isPhoto);
				
			}
		});
		return commonView.getView();
	} 
	
	//登录view
	private View getLoginView(final boolean isCoupon) { 
		loginView = new LoginView(this, new LoginView.LoginCallBack() {
			
			@Override
			public void showNext() {
				// After login the login page is popped; the form's setAddUpPreview runs only when
				// the login was not triggered by coupon selection.
				l_test.removeItemView();
				if(!isCoupon){
					commonView.setAddUpPreview();
				}
			}
		});
		return loginView.createView();
	}
	
	boolean isClose = false;
	/** 取得照片*/
	private void getImg(boolean isTake){
		if(isTake){
			CameraHelper.captureImage(ReBuyActivity.this);
		}else{
			CameraHelper.pickImage(ReBuyActivity.this);
		}
	}
	
	//确认订单View
	private View getPreviewView(BuyEntity data){
		previewView=new BuyPreviewView("ReBuyActivity", data, this, new BuyPreviewView.PreviewShowNextClick() {
			
			@Override
			public void showNext(boolean isAdd,BuyOrderEntity data) {
				if(!isAdd){
					l_test.removeItemView();
				}else{
					// Clearing the stack makes the count page the only child, so the back handlers
					// see one page with ispay true and offer the pay-later dialog.
					l_test.removeAllItem();
					ispay=true;
					l_test.addItemView(getCountView(data), true);
				}
			}
		});
		return previewView.createView();
	} 
	
	//订单View
	private View getCountView(BuyOrderEntity data){
		countView=new CountView("1", data, this,new CountView.CountClickListener() {
			@Override
			public void showNext(boolean isAdd,BuyOrderEntity data) {
				// Only the order id is passed on, and this activity finishes so back does not
				// return into the purchase flow.
				Intent intent=new Intent(ReBuyActivity.this,ActivityOrderDetail.class);
				intent.putExtra("data", data.getOrder_id());
				startActivity(intent);
				finish();
			}
		});
		return countView.getView();
	}
	
	//订单详情View
	private View getOrderDetailView(BuyOrderEntity data) {
		// Assigning detailView is what makes onResume register, and onStop unregister, its push
		// broadcast receiver.
		detailView = new OrderDetailView(data, this, new OrderDetailView.OrderClickListener() {
			@Override
			public void showNext(boolean isAdd, BuyOrderEntity data, String state) {
				finish();
			}
		});
		return detailView.getView(false);
	}
		
	//取消订单
		private void setDialog(){
			dialogSure = new DialogSure(this);
			dialogSure.setContent(true,getString(R.string.cancel),  getString(R.string.ok), getString(R.string.cancel_order),  getString(R.string.confirm_cancel_order),R.drawable.general_icon_popup_attention_red);
			dialogSure.setCallback(new DialogSure.SureCallBack() {
				
				@Override
				public void dialogCall(boolean flag) {
					// A true flag confirms leaving and closes the activity; false keeps the user
					// here.
					if(flag){
						finish();
					}
				}
			});
			dialogSure.show();
		}
	//已下单待支付时的取消订单提示
	private void setOrderPayDialog(final String order_id) {
		dialogSure = new DialogSure(this);
		dialogSure.setContent(true, getString(R.string.cancel_order),
				getString(R.string.pay_later),
				getString(R.string.cancel_order),
				getString(R.string.confirm_cancel_order),
				R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean flag) {
				// True closes the activity and leaves the order unpaid; false sends a cancelOrder
				// request for order_id behind a non-cancelable progress dialog.
				if (flag) {
					finish();
				} else {
					dialog = CustomProgress.show(ReBuyActivity.this,
							getString(R.string.cancel_order), false, null);
					KMApplication
							.getInstance()
							.cancelOrder("ReBuyActivity", ReBuyActivity.this, order_id, "0", "",
									cancelSuccessListener(),
									reqErrorListener());
				}

			}
		});
		dialogSure.show();
	}
	
	public com.android.volley.Response.Listener<JSONObject> cancelSuccessListener() {
		return new com.android.volley.Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Error 0 means success; the progress dialog is dismissed before either
					// branch, and also when the JSON cannot be parsed.
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response,
								ReBuyActivity.this, true);
					} else {
						// Before closing, the cancelled order's cached info is flagged dirty in
						// KMApplication, keyed by the count page's order id.
						KMApplication.getInstance().setOrderInfoDirty(countView.getOrderId());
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
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// On the last page a dialog opens instead of navigating. Otherwise the top page is popped,
		// and the activity finishes if the layout is then not visible. Default back handling
		// applies only when nothing could be popped.
		if (l_test.getChildCount() == 1&&!isOrder) { 
			if(ispay){
				setOrderPayDialog(countView.getOrderId());
			}else{
				isClose=false;
				setDialog();
			}
		}else{
			if(l_test.removeItemView()){
				if(l_test.getVisibility()!=View.VISIBLE){
					finish();
				}
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void onActionBarItemClick(int itemId) { 
		// Unlike back, this checks layout visibility rather than child count, so the close button
		// prompts from any page and sets isClose to true.
		if(l_test.getVisibility()==View.VISIBLE&&!isOrder){
			if(ispay){
				setOrderPayDialog(countView.getOrderId());
			}else{
				isClose = true;
				setDialog();
			}
		}else{
			finish();
		}
	}

	@Override
	public void onActionBarHomeClick() { 
		// Same decision path as onBackPressed, so the home arrow and the system back key behave
		// alike.
		if (l_test.getChildCount() == 1&&!isOrder) { 
			if(ispay){
				setOrderPayDialog(countView.getOrderId());
			}else{
				isClose=false;
				setDialog();
			}
		}else{
			if(l_test.removeItemView()){
				if(l_test.getVisibility()!=View.VISIBLE){
					finish();
				}
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A "nodata" extra resets the form's coupon state; otherwise the Coupon under "result" is
		// applied.
		if(resultCode==BuyCommonView.COUPONRESULT&&requestCode==BuyCommonView.COUPONREQUEST){
			if(data.hasExtra("nodata")){
				commonView.beNormal();
			}else{
				commonView.setCouponId((Coupon) data.getSerializableExtra("result"),true);
			}
		}
		if(resultCode==BuyCommonView.MAPRESULTCODE){
			if (data == null) {
				return;
			}
			// The request code is passed through so the form can tell which address slot was
			// chosen; a missing coordinate or id falls back to 0.
			commonView.setAdd(requestCode, data.getStringExtra("add"), data.getStringExtra("adddetail"), data.getDoubleExtra("lat", 0),data.getDoubleExtra("lon", 0),data.getIntExtra("add_id", 0));
		}
		if (data == null) {
			Logger.logDebug("Result requestCode: " + requestCode + ",resultCode:"
					+ resultCode + ",data: null");
		} else {
			Logger.logDebug("Result requestCode: " + requestCode + ",resultCode:"
					+ resultCode + ",data" + data.toString());
		}
		// 拍照或相册选图返回
		if (requestCode == 1
				|| requestCode == 0) {
			File fileLocal = CameraHelper.getImageFile(this,
					requestCode, resultCode, data);
			if (fileLocal == null)
				return;
			path = fileLocal.getAbsolutePath();
			thumb_path =CameraHelper.getThumbPath();
	        // The upload is queued first and the progress dialog shown after it; both listeners
	        // dismiss that dialog.
	        KMApplication.getInstance().uploadFile("ReBuyActivity", ReBuyActivity.this, new File(thumb_path),reqSuccessListener(),reqErrorListener());
	        dialog=CustomProgress.show(this, getString(R.string.uploading), false, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new com.android.volley.Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, ReBuyActivity.this, true);
					} else {
						// The form shows the local thumbnail immediately, then stores the server
						// URL read from data.url for the order.
						commonView.setImg(path, ImageUtils.getBitmapByFile(new File(thumb_path)));
						
						String picturePath = response.getJSONObject("data").getString("url");
						commonView.setImgUrl(picturePath);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure closes the progress dialog and shows one network-error
				// toast.
				dialogDismiss();
				ToastUtils.showMessageOnce(ReBuyActivity.this, getString(R.string.network_error1));
			}
		};
	}
	
	public String getCurrentTime() {
		// The yyyyMMddHHmmss pattern gives a 14-digit timestamp, so the file is named like
		// storagePath/test_camera/<14 digits>.jpg.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filename = BitmapUtils.storagePath + "/test_camera/"+ sdf.format(new Date()) + ".jpg";
		return filename;
	}
	
	@Override
	protected void onResume() {
		
	
		try{
			if(detailView!=null){
				detailView.registerPushBroadcast();
			}
		}catch(Exception e){
			
		} 
		// With a single page left, an existing order detail page is refreshed on each resume.
		if (l_test.getChildCount() == 1) {
			if(detailView!=null){
				detailView.updateUi(true);
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a visible progress dialog from outliving the activity window.
		dialogDismiss();
		dialog=null;
		super.onDestroy();
	}
	
	
	
}
