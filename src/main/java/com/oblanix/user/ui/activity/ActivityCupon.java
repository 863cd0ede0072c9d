/*
 * Shows the user's coupons in a valid tab and an expired tab, and redeems a coupon code that is
 * typed in, scanned, or passed in the "idTocoupon" extra. Lists come from
 * KMApplication.getCouponList with type "1" or "2" and are cached in dataValid and dataNotValid;
 * changeModelData picks which cache the adapter shows and sets the empty hint. A redemption
 * through getCoupon clears both caches and reloads the current couponType. With the "select"
 * extra, tapping a valid coupon or the "none" button returns a result and finishes. Every request
 * is tagged "ActivityCupon", which lets onDestroy cancel any that are still pending.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.LocalResource;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.CuponAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.bbtim.testim.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCupon extends BaseSubActivity implements View.OnClickListener,AdapterView.OnItemClickListener, CuponAdapter.DetailCall{
	private TextView btn_coupon_valid,btn_coupon_expired,tv_no_remind,btn_exchange;
	private DialogSure dialogSure;
	private InnerListView list_cupon;
	/**
	 * One listener serves both tab buttons and tells them apart by view id.
	 */
	private CouponTabClickListener validModel;
	/**
	 * Per-tab caches: a tab fetches from the server only while its list is empty, and otherwise
	 * redisplays what it already holds.
	 */
	private List<Coupon> dataValid;
	private List<Coupon> dataNotValid;
	private CuponAdapter adapter;
	private EditText et_couponid;
	private Dialog dialog;
	private Context mContext;
	/**
	 * The active tab, true for valid. It decides which cache a list response goes into and which
	 * cache the adapter shows.
	 */
	private boolean isValid=true;
	/**
	 * Result code sent back when the user chooses no coupon.
	 */
	public static int COUPONRESULT =1003;
	private TextView btn_selectno;
	/**
	 * Id of the coupon the caller already chose; the matching entry in a fetched list is flagged
	 * as selected.
	 */
	private String couponid;
	/**
	 * Sent with every list request; stays "0" unless selection mode supplies "order_type".
	 */
	private String order_type="0";
	private ImageView no_cupon;
	/**
	 * "1" for the valid tab and "2" for the expired tab; the reloads after a redemption use it.
	 */
	private String couponType="1";
	private String service_fee="0";
	
	private static final String TAG = "ActivityCupon";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.coupon));
		setActionBarItemIcon(2, R.drawable.coupon_btn_scan);
		setContentView(R.layout.activity_cupon);
		// The fee defaults to "0" when the caller passes none, and it goes with every list
		// request.
		if(getIntent().hasExtra("service_fee"))
			service_fee=getIntent().getExtras().getString("service_fee");
		mContext = this;
			initUI();
	}

	@Override
	public void onActionBarHomeClick() {
		finish();
	}

	@Override
	public void onActionBarItemClick(int itemType) {
		// Bit test for item 2, which is the scan icon installed by setActionBarItemIcon(2, ...).
		if ((itemType & 2) > 0) {
			Intent intent=new Intent(ActivityCupon.this,ScanActivity.class);
			// The scanned code comes back through onActivityResult and is redeemed there.
			intent.putExtra("coupon", "ture");
			startActivityForResult(intent,LocalResource.NORMALREQUESTCODE);
		}
	}

	private void initUI() {
		validModel = new CouponTabClickListener();
		dataValid = new ArrayList<Coupon>();
		dataNotValid = new ArrayList<Coupon>();
		adapter = new CuponAdapter(this,this);
		adapter.setLayoutInflater(getLayoutInflater());

		tv_no_remind=(TextView) findViewById(R.id.tv_no_remind);
		no_cupon=(ImageView) findViewById(R.id.no_cupon_imageView);
		btn_coupon_valid = (TextView)findViewById(R.id.btn_coupon_valid);
		btn_coupon_expired = (TextView)findViewById(R.id.btn_coupon_expired);
		btn_coupon_expired.setOnClickListener(validModel);
		btn_coupon_valid.setOnClickListener(validModel);
		list_cupon=(InnerListView) findViewById(R.id.list_cupon);
		et_couponid = (EditText) findViewById(R.id.et_couponid);
		btn_exchange = (TextView) findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(this);
		btn_selectno=(TextView) findViewById(R.id.btn_select_no);
		// Selection mode, opened by an order screen: it wires the item taps and the "none" button.
		if(getIntent().hasExtra("select")){
			order_type=getIntent().getStringExtra("order_type");
			couponid=getIntent().getStringExtra("couponid");
			btn_selectno.setVisibility(View.VISIBLE);
			btn_selectno.setOnClickListener(this);
			list_cupon.setOnItemClickListener(this);
		}
		list_cupon.setAdapter(adapter);

		// Binds the still-empty valid list so the adapter has data before the first response
		// arrives.
		adapter.update(dataValid);
		// Without an "idTocoupon" extra, or in selection mode, the valid list loads directly.
		// Otherwise the passed code is redeemed first, and its response triggers the list reload.
		if(getIntent().hasExtra("select")||!getIntent().hasExtra("idTocoupon")){
			dialog = CustomProgress.show(ActivityCupon.this, getString(R.string.loading), false, null);
			KMApplication.getInstance().getCouponList("ActivityCupon", mContext, service_fee, "1", order_type, reqSuccessListener(), reqErrorListener());
		}else{
			et_couponid.setText(getIntent().getStringExtra("idTocoupon"));
			dialog = CustomProgress.show(ActivityCupon.this, getString(R.string.loading), false, null);
			KMApplication.getInstance().getCoupon("ActivityCupon", mContext,getIntent().getStringExtra("idTocoupon"), reqGetSuccessListener(), reqErrorListener());
		}

	}

	public  Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject data) {
				handleCouponList(data);
			}
			public void handleCouponList(JSONObject json){
				try {
					// Reading "error" comes first, so a body without it ends in the JSONException
					// branch, which still dismisses the progress dialog.
					int error = json.getInt("error");
					dialogDismiss();
					Logger.logInfo("data:"+json.toString());
					if (error != 0) {
						ResponseErrorHandler.handleError(json, ActivityCupon.this,true);
					}else{//Youhuiquancaozuo==0 
						JSONArray data = json.getJSONArray("data");
						if (data.length()>0) {
							Coupon coupon;
							for (int i = 0; i < data.length(); i++) {
								coupon =  Coupon.parse(data.getJSONObject(i));
								if (!TextUtils.isEmpty(couponid)&&couponid.equals(coupon.getCoupon_id()))
									coupon.setSelect(true);
								// The cache is chosen from isValid when the response arrives, not
								// when it was requested. Switching tabs mid-request therefore
								// files the results under the newly active tab.
								if (isValid) {
									dataValid.add(coupon);
								}
								else {
									dataNotValid.add(coupon);
								}
							}
						}	
						// This runs for an empty array too, so the empty-state hint appears.
						changeModelView(isValid);
						adapter.update(changeModelData(isValid));
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}

			}
		};
	}

	public  Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the tab styling and the progress dialog are touched; the cached lists stay
				// as they were.
				changeModelView(isValid);
				dialogDismiss();
				ToastUtils.showMessageOnce(ActivityCupon.this, getString(R.string.network_error1));
			}
		};
	}

	public  Response.Listener<JSONObject> reqGetSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject data) {
				handleCouponResponse(data);
			}
			// Success, a server error and a parse failure all clear both caches, refetch the
			// current tab and empty the input; only success shows the redeemed dialog. The
			// progress dialog is not dismissed here, and stays up until the reload's response or
			// error closes it.
			public void handleCouponResponse(JSONObject json){
				try {
					int error = json.getInt("error");
					Logger.logInfo("data:"+json.toString());
					if (error != 0) {
						ResponseErrorHandler.handleError(json, ActivityCupon.this,true);
						dataValid.clear();
						dataNotValid.clear();
						KMApplication.getInstance().getCouponList("ActivityCupon", mContext, service_fee, couponType, order_type, reqSuccessListener(), reqErrorListener());
						et_couponid.setText("");
					}else{//Youhuiquancaozuo==0 
						dataValid.clear();
						dataNotValid.clear();
						KMApplication.getInstance().getCouponList("ActivityCupon", mContext, service_fee, couponType, order_type, reqSuccessListener(), reqErrorListener());
						et_couponid.setText("");
						setDialog();
					}
				} catch (JSONException e) {
					dataValid.clear();
					dataNotValid.clear();
					KMApplication.getInstance().getCouponList("ActivityCupon", mContext, service_fee, couponType, order_type, reqSuccessListener(), reqErrorListener());
					et_couponid.setText("");
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Guards against a dialog that was never created, or one already closed by an earlier
	 * callback.
	 */
	private void dialogDismiss(){
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void callDetail(int position) {
		// Toggles the detail flag of the tapped coupon in the visible tab, then rebinds so the row
		// redraws expanded or collapsed.
		List<Coupon> list = isValid ? dataValid : dataNotValid;
		if (list.get(position).isShowDetail()) {
			list.get(position).setShowDetail(false);
		}else{
			list.get(position).setShowDetail(true);
		}
		adapter.update(changeModelData(isValid));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		// Only coupons from the valid tab can be returned; taps in the expired tab are ignored.
		if (isValid) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", dataValid.get(position));
			setResult(BaseOrderActivity.COUPONRESULT, returnIntent);
			finish();
			
		}
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_exchange:
				// Spaces are stripped, so "AB 12" is sent as "AB12". Input made only of spaces
				// counts as empty.
				String couponid=et_couponid.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(couponid)) {
					ToastUtils.showMessageOnce(ActivityCupon.this, getString(R.string.input_coupon_code));
				}else{
					dialog = CustomProgress.show(ActivityCupon.this, getString(R.string.loading), false, null);
					KMApplication.getInstance().getCoupon("ActivityCupon", mContext, couponid, reqGetSuccessListener(), reqErrorListener());
				}
				
				break;
			case R.id.btn_select_no:
				Intent returnIntent = new Intent();
				returnIntent.putExtra("nodata", "nodata");
				setResult(COUPONRESULT, returnIntent);
				finish();
				break;

			default:
				break;
			}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan that finishes with the normal result code is redeemed; any other result
		// leaves the screen unchanged.
		if (requestCode==LocalResource.NORMALREQUESTCODE&&resultCode==LocalResource.NORMALRESULTTCODE) {
			String couponid=data.getStringExtra("result");
			dialog = CustomProgress.show(ActivityCupon.this, getString(R.string.loading), false, null);
			KMApplication.getInstance().getCoupon("ActivityCupon", mContext, couponid, reqGetSuccessListener(), reqErrorListener());
		}
	}

	/**
	 * Confirmation shown after a successful redemption; its callback does nothing, so either
	 * button just closes it.
	 */
	private void setDialog() {
		dialogSure = new DialogSure(ActivityCupon.this);
		dialogSure.setContent(false, false, getString(R.string.cancel), getString(R.string.ok),getString(R.string.redeem_success), "",R.drawable.general_icon_popup_attention_blue);
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean isOk) {
			}
		});
		dialogSure.show();
	}

	private class CouponTabClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_coupon_valid) {
				isValid = true;
				couponType="1";
			}
			else {
				couponType="2";
				isValid = false;
			}
			// Fetches the newly chosen tab only when its cache is empty. A tab whose server list
			// came back empty therefore refetches on every visit.
			if (!isValid&&dataNotValid.size() <= 0) {
				dialog = CustomProgress.show(ActivityCupon.this, getString(R.string.loading), false, null);
				KMApplication.getInstance().getCouponList("ActivityCupon", mContext, service_fee, "2", order_type, reqSuccessListener(), reqErrorListener());
			}
			else if(isValid && dataValid.size() <= 0) {
				dialog = CustomProgress.show(ActivityCupon.this, getString(R.string.loading), false, null);
				KMApplication.getInstance().getCouponList("ActivityCupon", mContext, service_fee, "1", order_type, reqSuccessListener(), reqErrorListener());
			}
			else {
				changeModelView(isValid);
				adapter.update(changeModelData(isValid));
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void changeModelView(boolean isValid) {
		if (isValid) {
			// The "none" button appears only in selection mode, and only when at least one valid
			// coupon exists.
			if(getIntent().hasExtra("select")&&dataValid.size()>0)
			btn_selectno.setVisibility(View.VISIBLE);
			else
				btn_selectno.setVisibility(View.GONE);
			// The active tab gets a transparent background and white text; the other gets the gray
			// background and green text.
			btn_coupon_valid.setBackgroundColor(0);
			btn_coupon_valid.setTextColor(getResources().getColor(R.color.white));
			btn_coupon_expired.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			btn_coupon_expired.setTextColor(getResources().getColor(R.color.green_light));
		} else {
			
			if(getIntent().hasExtra("select"))
			btn_selectno.setVisibility(View.GONE);
			btn_coupon_expired.setBackgroundColor(0);
			btn_coupon_expired.setTextColor(getResources().getColor(R.color.white));
			btn_coupon_valid.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			btn_coupon_valid.setTextColor(getResources().getColor(R.color.green_light));
		}
	}

	/**
	 * Returns the cache field itself rather than the new list created on the next line. It also
	 * sets the empty-state text and image for the chosen tab.
	 */
	private List<Coupon> changeModelData(boolean isValid) {
		List<Coupon> data=new ArrayList<Coupon>();
		if (isValid) {
			data = dataValid;
		} else {
			data = dataNotValid;
		}
		int size = data.size();
		if (size>0) {
			tv_no_remind.setText("");
			no_cupon.setVisibility(View.GONE);
		}else {
			if (isValid) 
				{tv_no_remind.setText(getString(R.string.no_value_coupon_1));
				no_cupon.setVisibility(View.VISIBLE);
				}
			else 
				{tv_no_remind.setText(getString(R.string.no_value_coupon_2));
				no_cupon.setVisibility(View.VISIBLE);
				}
		}
		return data;
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag stops any pending callbacks from touching this activity's views after
		// it is destroyed.
		VolleyRequestUtil.cancelRequestsByTag("ActivityCupon");
		super.onDestroy();
	}
}
