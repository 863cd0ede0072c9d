/*
 * Runs a multi-step order flow for the take service inside one activity. A MyDefineFrameLayout
 * holds a stack of page views, and each page's callback pushes the next one: first form, detail
 * form, login when needed, preview, then the payment count page. removeItemView pops back a page.
 * The intent extras "poi1" and "data" prefill the first pages. Results from the contacts, coupon,
 * map, camera and gallery screens are routed back into commonView or commonNext, and the flags
 * ispay, isDetail and isOrder decide whether leaving asks to cancel, offers to cancel the order,
 * or just finishes.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.oblanix.user.ui.view.CountView;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;
import com.oblanix.user.ui.view.OrderDetailView;
import com.oblanix.user.ui.view.TakeCommonNext;
import com.oblanix.user.ui.view.TakeCommonView;
import com.oblanix.user.ui.view.TakeOrderPreView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTake extends BaseSubActivity {
	private LoginView loginView;
	private TakeCommonView commonView;
	private TakeCommonNext commonNext;
	private DialogSure dialogSure;
	private TakeOrderPreView previewView;
	private CountView countView;
	private OrderDetailView detailView;
	boolean isOrder=false;
	/**
	 * Set true once the preview page hands over a created order; the back and action bar handlers
	 * then offer to cancel that order instead of the plain leave dialog.
	 */
	boolean ispay=false;
	boolean isDetail=false;	
	private MyDefineFrameLayout l_detail;
	/**
	 * path is the full picked or captured image and thumb_path its thumbnail; both are read later
	 * by reqSuccessListener when the upload returns.
	 */
	String path,thumb_path;
	/**
	 * Shared by the image upload and the order cancel requests; dialogDismiss closes it.
	 */
	private Dialog mLoadingDialog;	
	File doc,img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.service_name_take));
		setContentView(R.layout.activity_take);
		ImageView lay_take = (ImageView) findViewById(R.id.lay_take);
		AppGlobalConfig.setGlobalBackground(this, lay_take);
		l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
		// Same test_camera folder that getCurrentTime names photo files into.
		doc = new File(BitmapUtils.storagePath + "/test_camera");
		initUI();
	}
	private void initUI(){	
		// Stays null when there is no "poi1" extra and is passed to TakeCommonView as is.
		PoiInfo poiInfo=null;
		if(getIntent().hasExtra("poi1")){
			GetPoiInfo getInfo=(GetPoiInfo)getIntent().getSerializableExtra("poi1");
			poiInfo=new PoiInfo();
			poiInfo.address=getInfo.getAddress();
			poiInfo.name=getInfo.getName();
			LatLng latlng = new LatLng(getInfo.getLat(), getInfo.getLon());
			poiInfo.location=latlng;
		}
		l_detail.addItemView(getFirstPage(poiInfo), false);
		
		// Must follow getFirstPage, because commonView is only assigned inside it.
		if(getIntent().hasExtra("data")){
			commonView.setHisData((BuyOrderEntity)getIntent().getSerializableExtra("data"));
		}
	}
	private View getFirstPage(PoiInfo poiinfo){

		commonView = new TakeCommonView(poiinfo, this, new TakeCommonView.NextClickListener() {
			
			@Override
			public void showNext(boolean isAdd, BuyEntity data) {
				// A null result from the first page pushes the login page with isCoupon true, so
				// after login that page is simply popped and the first page shows again.
				if(data==null){
					l_detail.addItemView(getLoginView(true), true);
				}else{
					l_detail.addItemView(setMsgDetail(data), true);
					// commonNext was just created by setMsgDetail, so the same history order
					// prefills both pages.
					if(getIntent().hasExtra("data")){
						commonNext.setHisData((BuyOrderEntity)getIntent().getSerializableExtra("data"));
					}
				}
			}
		});
		return commonView.getView();
	}
	private View setMsgDetail(BuyEntity data){
		commonNext = new TakeCommonNext(data, this, new TakeCommonNext.ShowNextClickListener() {
			
			@Override
			public void showNext(boolean isAdd, BuyEntity data) {
				// Only an add with data goes on to the preview. Anything else pushes login with
				// isCoupon false, so a successful login calls commonNext.getPreView to resume.
				if(isAdd&&data!=null){
							l_detail.addItemView(getPreviewView(data), true);
				}else{
					l_detail.addItemView(getLoginView(false), true);
				}
			}

			@Override
			public void ImgUpgGet(boolean isPhoto) {
				getImg(isPhoto);
			}
		});
		return commonNext.getView();
	}
	private View getLoginView(final boolean isCoupon){
		loginView = new LoginView(this, new LoginView.LoginCallBack() {
			
			@Override
			public void showNext() {
				// Pops the login page first, returning to whichever page pushed it.
				l_detail.removeItemView();			
				if(!isCoupon){
					commonNext.getPreView();
				}
			}
		});
		return loginView.createView();
	}
	private View getPreviewView(BuyEntity data){
		previewView=new TakeOrderPreView(data, this, new TakeOrderPreView.TakePreviewShowNextClick() {
			
			@Override
			public void showNext(boolean isAdd, BuyOrderEntity data) {
				// Once an order exists, every earlier page is cleared and the count page becomes
				// the only child. This is why the back handlers that check getChildCount()==1 then
				// reach the ispay branch.
				l_detail.removeAllItem();
				ispay=true;	
				l_detail.addItemView(getCountView(data), true);	
			}
		});
		return previewView.getView();
		
	}
	private View getCountView(BuyOrderEntity data) {
		countView = new CountView("1", data, this, new CountView.CountClickListener() {
			
			@Override
			public void showNext(boolean isAdd, BuyOrderEntity data) {
				// Opens the order detail by order id and finishes, so back cannot return to this
				// flow.
				Intent intent = new Intent(ActivityTake.this, ActivityOrderDetail.class);
				intent.putExtra("data", data.getOrder_id());
				startActivity(intent);
				finish();
			}
		});
		return countView.getView();
	}
	private View getOrderDetailView(BuyOrderEntity data){
		detailView=new OrderDetailView(data, this, new OrderDetailView.OrderClickListener() {
			
			@Override
			public void showNext(boolean isAdd, BuyOrderEntity data, String type) {
				
			}
		});
		return detailView.getView(false);
	}
	private void getImg(boolean isPhoto){
		
			if(isPhoto){
				CameraHelper.captureImage(this);
			}else{
				CameraHelper.pickImage(this);
			}
	}
	private void setDialog(){
		dialogSure = new DialogSure(this);
		// No order exists at this stage, so confirming just finishes without any server request.
		dialogSure.setContent(true, getString(R.string.cancel), getString(R.string.ok), getString(R.string.cancel_order), getString(R.string.confirm_cancel_order), R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean flag) {
				if(flag){
					finish();
				}else{
				
				}
			}
		});
		dialogSure.show();
	}
	@Override
	public void onBackPressed() {
			// With one page left and isOrder false, the flags pick the cancel-order dialog, the
			// leave dialog or a plain finish. With more pages, the top page is popped and the
			// result of removeItemView is ignored.
			if(l_detail.getChildCount()==1&&!isOrder){
				if(ispay){
					setOrderPayDialog(countView.getOrderId());
				}else if(!isDetail){
					setDialog();
				}else{
					finish();
				}
			}else if(!l_detail.removeItemView()){
				
			}
	}
	
	@Override
	public void onActionBarItemClick(int itemId) {
		// Unlike back, this ignores page depth. For example, on the detail form with two pages
		// stacked it shows the leave dialog instead of popping a page.
		if(!isOrder){
			if(ispay){
				setOrderPayDialog(countView.getOrderId());
			}else if(!isDetail){
				setDialog();
			}else{
				finish();
			}
		}else{
			finish();
		}		
		
	}

	@Override
	public void onActionBarHomeClick() {
		// Same decision as onBackPressed.
		if(l_detail.getChildCount()==1&&!isOrder){
			if(ispay){
				setOrderPayDialog(countView.getOrderId());
			}else if(!isDetail){
				setDialog();
			}else{
				finish();
			}
		}else if(!l_detail.removeItemView()){
			
		}
	}
	private void setOrderPayDialog(final String order_id){
		dialogSure = new DialogSure(this);
		dialogSure.setContent(true, getString(R.string.cancel_order),
				getString(R.string.pay_later), getString(R.string.cancel_order),
				getString(R.string.confirm_cancel_order),
				R.drawable.general_icon_popup_attention_red);
		// flag true finishes and leaves the order in place. flag false shows the loading dialog
		// and asks the server to cancel order_id, with the result handled by cancelSuccessListener
		// or reqErrorListener.
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean flag) {
				if (flag) {
					finish();
				} else {
					mLoadingDialog = CustomProgress.show(ActivityTake.this, getString(R.string.cancel_order), false, null);
					KMApplication.getInstance().cancelOrder("ActivityTake", ActivityTake.this, order_id,"0","",cancelSuccessListener() ,reqErrorListener());
				}
			}
		});
		dialogSure.show();
	}
	public Response.Listener<JSONObject> cancelSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					// getInt throws JSONException when "error" is missing; the catch below still
					// dismisses the loading dialog.
					int error = response.getInt("error");
						dialogDismiss();
					
					
					if (error != 0) {
						ResponseErrorHander.handleError(response, ActivityTake.this, true);
					} else {
						// On success the order's cached info is marked dirty through KMApplication
						// before the activity closes.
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

		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}
	private String getContactPhone(Cursor cursor) {
		// Reads HAS_PHONE_NUMBER from the picked contact row and returns an empty string when it
		// is 0.
		int phoneColumn = cursor
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		String result = "";
		if (phoneNum > 0) {

			int idColumn = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			String contactId = cursor.getString(idColumn);

			// Queries every phone row whose CONTACT_ID matches the picked contact.
			Cursor phones = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ contactId, null, null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					int index = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					// Each row overwrites result, so the last row's number is returned. With home
					// then mobile rows, the mobile number comes back; with mobile then home, the
					// home number does.
					result = phoneNumber;

					switch (phone_type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

						result = phoneNumber;
						break;
					default:
						break;
					}
					phones.moveToNext();

				}
			}
			// The phone cursor is closed here. The caller still owns and closes the contact
			// cursor.
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned cursor sits on the picked contact. Its phone and DISPLAY_NAME go to
		// commonNext.setPhone.
		if(resultCode == Activity.RESULT_OK && requestCode == TakeCommonNext.PICK_CONTACT_RESULT){
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			if (cursor.moveToFirst()) {
				String phone = getContactPhone(cursor);
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				
				commonNext.setPhone(phone, name);
			
			}
			cursor.close();
		}
		if(resultCode == BuyCommonView.COUPONRESULT&&requestCode == BuyCommonView.COUPONREQUEST){
			// A "nodata" extra resets the first page; otherwise the chosen Coupon is applied to
			// it.
			if(data.hasExtra("nodata")){
				commonView.beNormal();
			}else{
				commonView.setCouponId((Coupon) data.getSerializableExtra("result"),true);
			}
			
		}
		// Matched on result code only. The request code itself goes to setAdd, along with
		// coordinates defaulting to 0 and add_id defaulting to -1.
		if(resultCode==TakeCommonView.MAPRESULTCODE){		
			commonView.setAdd(requestCode, data.getStringExtra("add"), data.getStringExtra("adddetail"),data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0),data.getIntExtra("add_id", -1));		
		}
		// request codes of the photo capture and gallery pick
		if(requestCode == 1 || requestCode == 0){
			File file = CameraHelper.getImageFile(
					this, requestCode, resultCode, data);
			if(file != null){	//读取图片失败会返回空值
				path = file.getAbsolutePath();
				thumb_path = CameraHelper.getThumbPath();
				// The thumbnail, not the full image, is uploaded. The loading dialog is shown
				// after the request is queued.
				KMApplication.getInstance().uploadFile("ActivityTake", ActivityTake.this, new File(thumb_path) , reqSuccessListener(), reqErrorListener());
				mLoadingDialog = CustomProgress.show(this, getString(R.string.uploading), false, null);
			}else{
				// Returning here skips super.onActivityResult for a failed image read.
				return;
			}
			
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 网络请求成功处理
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					// The dialog is dismissed before branching, so it closes on both server errors
					// and success.
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, ActivityTake.this, true);
					} else {
						// 图片上传成功，返回结果为图片URL
						commonNext.setImg(path, ImageUtils.getBitmapByFile(new File(thumb_path)));
						String picturePath = response.getJSONObject("data").getString("url");
						commonNext.setImgUrl(picturePath);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * 网络请求错误处理
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by the upload and cancel requests, so either failure closes the loading
				// dialog and shows the same toast.
				dialogDismiss();
				ToastUtils.showMessageOnce(ActivityTake.this, getString(R.string.network_error1));
			}
		};
	}
	
	/**
	 * 使用当前时间为拍摄照片命名
	 */
	public String getCurrentTime() {
		// This produces storagePath/test_camera/yyyyMMddHHmmss.jpg, one name per second.
		// Locale.CHINA fixes the digit formatting.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		String filename = BitmapUtils.storagePath+ "/test_camera/" + sdf.format(new Date())+ ".jpg";
		return filename;
	}
	
	@Override
	protected void onResume() {
		// Errors while registering the push broadcast are swallowed, so resume goes on.
		try{
		if(detailView!=null){
			detailView.registerPushBroadcast();
		}
		}catch(Exception e){
			
		}
		// Refreshes the detail view only when it is the sole page in the stack.
		if(l_detail.getChildCount()==1&&detailView!=null){
			detailView.updateUi(true);
		}
		super.onResume();
	}
	@Override
	protected void onStop() {
		try{
		if(detailView!=null){
			// Unregistering a receiver that was never registered throws; the empty catch ignores
			// that.
			unregisterReceiver(detailView.getRecerive());
		}
		}catch(Exception e){
			
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Closes any loading dialog still showing when the activity dies in the middle of a
		// request, then drops the reference.
		dialogDismiss();
		mLoadingDialog = null;
		super.onDestroy();
	}
}
