/*
 * Builds a pick-up-and-deliver order screen on top of BaseOrderActivity: the user sets a pickup
 * address with its own contact fields and a delivery address that starts from the location address
 * held by KMApplication. Both addresses are picked in PoiSearchActivityNew, and once both
 * latitudes are known, getbuydata asks the server for the delivery fee. loadOrder starts a chain
 * of three requests in a fixed order: upload the delivery address, upload the pickup address, then
 * place the order. Each step starts only from the previous step's success listener and reads the
 * returned address ids from the shared data object. Every request made here passes TAG, so
 * onDestroy can cancel whatever is still pending.
 */
package com.oblanix.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.BeanOrderHotTag;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NewTakeActivity extends BaseOrderActivity implements
		View.OnClickListener {

	/**
	 * Identifies this screen's network requests; onDestroy cancels everything tagged with it.
	 */
	private static final String TAG = "NewTakeActivity";
	private Context mContext;
	/**
	 * True when the launching intent carried a BuyOrderEntity under "data", whose fields initUI
	 * loads through setHisData.
	 */
	boolean isRebuyOrder=false;
	TextView tv_serviceTerms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_send);
		setActionBarTitle(getString(R.string.service_name_take));
		// Action bar item 2 stays hidden until setHottag receives the tag list, and onBackPressed
		// hides it again.
		setActionBarItemIconVisibility(2, View.GONE);
		mContext = this;
		initUI();
	}

	@Override
	protected void initUI() {
		// lat 纬度
		// lon 经度
		// tv_phone 电话
		data.setBaseOrderType(TAKE);
		// Hides the to-side contact block and shows the from-side one; its name and phone fields,
		// bound just below, are later sent with the pickup address.
		findViewById(R.id.l_to_contact).setVisibility(View.GONE);
		findViewById(R.id.l_from_contact).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_tell_list_1).setOnClickListener(this);
		tv_name_from = (EditText) findViewById(R.id.tv_name_1);
		tv_phone_from = (EditText) findViewById(R.id.tv_phone_1);
		tv_serviceTerms = (TextView) findViewById(R.id.tv_service_terms);
		String serviceTerms =KMApplication.getInstance().getCityManager().loadCityText(this).getServiceItems();
		tv_serviceTerms.setText(serviceTerms);
		ImageView img = (ImageView) findViewById(R.id.icon_from);
		img.setImageResource(R.drawable.svg_order_map_icon_take);

		super.initUI();

		// Hot tags are requested with type "2"; a "category_id" extra narrows the request,
		// otherwise an empty string is sent.
		if(getIntent().hasExtra("category_id")){
			getHottag(TAG,"2",getIntent().getStringExtra("category_id"));
		}else{
			getHottag(TAG,"2","");
		}

		// A previous order passed under "data" fills the form only after the base UI and hot tags
		// are set up.
		if (this.getIntent().hasExtra("data")){
			isRebuyOrder=true;
			setHisData((BuyOrderEntity) this.getIntent()
					.getSerializableExtra("data"));
		}
	}

	@Override
	protected void setHottag(List<BeanOrderHotTag> tagdata) {
		super.setHottag(tagdata);
		// Uses the first tag's keyword, so the list passed in must hold at least one entry; only
		// then is action bar item 2 shown.
		setTagData(tagdata.get(0).getKeywprd());
		setActionBarItemIconVisibility(2, View.VISIBLE);
	}

	@Override
	protected void initAdd() {
		tv_add_from = (TextView) findViewById(R.id.tv_add_from);
		tv_add_to = (TextView) findViewById(R.id.tv_add_to);
		tv_add_from.setHint(getString(R.string.please_select_take_location));

		// buy 为取货地址定位的地址
		// send 为配送地址为用户地理位置
		if (KMApplication.getInstance().getLocationAddr() != null
				&& !KMApplication.getInstance().getLocationAddr().equalsIgnoreCase("null")) {
			// The delivery side defaults to the app's stored location, which is skipped when it is
			// null or the literal text "null". Address, latitude and longitude are copied together
			// so that getbuydata gets a complete send point.
			tv_add_to.setText(KMApplication.getInstance().getLocationAddr());
			data.setSendadd(KMApplication.getInstance().getLocationAddr());
			data.setLatsend(KMApplication.getInstance().getLocationLat());
			data.setLonsend(KMApplication.getInstance().getLocationLon());
		}
		// When a token exists and the user record has a phone, the delivery contact is prefilled
		// with the account's name and phone.
		if(!TextUtils.isEmpty(KMApplication.getInstance().getToken())&&!TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())){
			tv_name.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
			tv_phone.setText(KMApplication.getInstance().getUserInfo().getUserPhone());
		}
		tv_add_to.setOnClickListener(this);
		tv_add_from.setOnClickListener(this);
		super.initAdd();
	}

	
	@Override
	protected String getDefaultServiceFee() {
		// The default fee is the city price stored at index 3.
		return CityConfigHelper.getCityPrice(this, 3);
	}

	@Override
	protected void getbuydata() {
		// 获取配送费
		if (data.getLatbuy() != null && data.getLatsend() != null) {
			// Runs only when both latitudes are set. Any open progress dialog is dismissed before
			// the new one replaces the reference.
			dialogDismiss();
			dialog=CustomProgress.show(this, getString( R.string.loading), false,null);
			// The fee result goes to reqSuccessListenerBuydata, and failures go to
			// reqErrorListener.
			KMApplication.getInstance().getTakeData(TAG,mContext,
					data.getCustom_id(),
					false, data.getLatbuy(),
					data.getLonbuy(), data.getLatsend(),
					data.getLonsend(),reqSuccessListenerBuydata(),reqErrorListener());
		}
	}

	@Override
	protected void loadOrder() {
		// The address uploads start before the base loadOrder runs; the order itself is placed
		// later, from reqSuccessListenerBuyAdd.
		setAddUpPreview();
		super.loadOrder();
	}

	
	public void setAddUpPreview() {
		// buy 取货地址
		// send 配送地址
		String buyAdd = "";
		String sendAdd = "";
		try {
			// 取货地址
			buyAdd = new JSONStringer().object().key("specific")
					.value(data.getBuyadddetail()).key("address")
					.value(data.getBuyadd()).toString() + "}";
			// 配送地址
			sendAdd = new JSONStringer().object().key("specific")
					.value(data.getSendadddetail()).key("address")
					.value(data.getSendadd()).toString() + "}";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data.setBuyaddStr(buyAdd);
		data.setSendaddStr(sendAdd);
		dialogDismiss();
		dialog=CustomProgress.show(this, getString( R.string.loading), false,null);
		// First request of the chain: the delivery address goes up with tv_phone and tv_name as
		// its contact, with longitude passed before latitude.
		KMApplication.getInstance().setUSERAdd(TAG,mContext,
				tv_phone.getText().toString(),
				tv_name.getText().toString(),
				data.getSendaddStr(), data.getLonsend(),
				data.getLatsend(),reqSuccessListenerSendAdd(),reqErrorListener());
	}

	public Response.Listener<JSONObject> reqSuccessListenerSendAdd() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleSendAddResponse(response);
			}

			public void handleSendAddResponse(JSONObject response) {
				try {
					int error;
					error = response.getInt("error");
					// On error code 0, the returned address_id is stored as the send id and the
					// pickup address is uploaded with the from-side contact. The order waits until
					// that second upload succeeds.
					if (error == 0) {
						JSONObject jsonData = response.getJSONObject("data");
						Logger.logInfo("配送地址上传成功"+jsonData.getInt("address_id"));
						data.setAddSendId(jsonData.getInt("address_id"));  //送货地址id
						KMApplication.getInstance().setAddTakeNormal(TAG,mContext,
								tv_phone_from.getText().toString(),
								tv_name_from.getText().toString(),
								data.getBuyaddStr(), data.getLonbuy(),
								data.getLatbuy(),reqSuccessListenerBuyAdd(),reqErrorListener());

					}else{
						// Any nonzero code stops the chain: the dialog closes, btn_pay is enabled
						// again and the response goes to ResponseErrorHandler.
						dialogDismiss();
						btn_pay.setEnabled(true);
						ResponseErrorHandler.handleError(response,NewTakeActivity.this,true);
					}
				} catch (JSONException e) {
					// A response missing "error" or "data" also ends the chain with btn_pay
					// re-enabled, but shows no message.
					btn_pay.setEnabled(true);
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	public Response.Listener<JSONObject> reqSuccessListenerBuyAdd() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
                handleBuyAddResponse(response);
			}

            public void handleBuyAddResponse(JSONObject response) {
                try {
                    int error;
                    error = response.getInt("error");
                    if (error == 0) {

                        JSONObject jsonData = response.getJSONObject("data");
                        Logger.logInfo("取货地址上传成功"+jsonData.getInt("address_id"));
                        // With both address ids in data, the order request sends them as strings,
                        // along with the coupon, title, type tag, price range, image list, remark,
                        // audio url and tips. Its outcome goes to reqSuccessListener.
                        data.setAddBuyId(jsonData.getInt("address_id"));
                        KMApplication.getInstance().orderTake(TAG,mContext,
                                data.getCustom_id(), data.getCouponid(),
                                "0", "", tv_title.getText().toString(), ""
                                        + data.getType().getTag(),
                                data.getPriceRange().getId(), uploadImage
                                        .getSrcList(), et_remark
                                        .getText().toString(),
                                ordio_url, ""
                                        + data.getAddSendId(), ""
                                        + data.getAddBuyId(), ""
                                        + data.getTips(),reqSuccessListener(),reqErrorListener());
                    }else{
                        dialogDismiss();
                        btn_pay.setEnabled(true);
					    ResponseErrorHandler.handleError(response,NewTakeActivity.this,true);
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    btn_pay.setEnabled(true);
                    e.printStackTrace();
                }
            }
		};
	}


	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.tv_add_from:
			// 取货地址

			intent = new Intent(NewTakeActivity.this,
					PoiSearchActivityNew.class);

			// An existing pickup address is passed with its coordinates so the picker starts
			// there; parseDouble needs latbuy and lonbuy to be set whenever buyadd is.
			if (!TextUtils.isEmpty(data.getBuyadd())) {
				intent.putExtra("address", data.getBuyadd());
				intent.putExtra("lat", Double.parseDouble(data.getLatbuy()));
				intent.putExtra("lon", Double.parseDouble(data.getLonbuy()));
			}
			intent.putExtra("isBuy", true);
			intent.putExtra("tag", "take");
			 // Results return under MAPREQUESTCODE1 for pickup and MAPREQUESTCODE2 for delivery,
			 // and isBuy tells the picker which side it serves.
			 startActivityForResult(intent, MAPREQUESTCODE1);
				
			break;
		case R.id.btn_tell_list_1:
			pickContact(121);
			break;
		case R.id.tv_add_to:
			// 配送地址
			
			intent = new Intent(NewTakeActivity.this,
					PoiSearchActivityNew.class);

			if (!TextUtils.isEmpty(data.getSendadd())) {
				intent.putExtra("address", data.getSendadd());
				intent.putExtra("lat", Double.parseDouble(data.getLatsend()));
				intent.putExtra("lon", Double.parseDouble(data.getLonsend()));
			}
			intent.putExtra("isBuy", false);
			intent.putExtra("tag", "take");
			startActivityForResult(intent, MAPREQUESTCODE2);
				
			break;
		}
		// super.onClick runs for every view, including the ones handled above.
		super.onClick(view);
	}

	@Override
	protected void onResume() {
		// Refills the delivery contact only while its name is empty, so text already typed is kept
		// across resumes.
		if(TextUtils.isEmpty(tv_name.getText().toString())&&!TextUtils.isEmpty(KMApplication.getInstance().getToken())&&!TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())){
			tv_name.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
			tv_phone.setText(KMApplication.getInstance().getUserInfo().getUserPhone());
		}
		// Tips for the TAKE type are checked again on every resume.
		KMApplication.getInstance().showTipsOrNot(TAG,this,TAKE,tipsSuccessListener(),tipsFailListener());
		super.onResume();
	}

    @Override
    public void onBackPressed() {
        setActionBarItemIconVisibility(2, View.GONE);
        super.onBackPressed();
    }

    @Override
	protected void onDestroy() {
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}
}
