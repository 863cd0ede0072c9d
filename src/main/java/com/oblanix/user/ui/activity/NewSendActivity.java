/*
 * Drives the form for a send order on top of BaseOrderActivity. It prefills the pickup address
 * from the app's located address and the sender's name and phone from the logged-in user. Tapping
 * either address opens a place-search screen, with a request code for each side. Placing the order
 * runs three chained Volley requests. setAddUpPreview uploads the receiving address, its success
 * listener uploads the sending address, and that listener submits the express order with both
 * returned address ids. A non-zero "error" field or a JSON failure at any step stops the chain,
 * dismisses the progress dialog and re-enables the pay button. Each request carries TAG, so
 * onDestroy can cancel the ones still pending.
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

public class NewSendActivity extends BaseOrderActivity implements View.OnClickListener {

    private static final String TAG = "NewSendActivity";

    private Context mContext;

    TextView tv_serviceTerms;

    /**
     * Becomes true when the activity is launched with a "data" extra, whose earlier order
     * setHisData loads into the form.
     */
    boolean isRebuyOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_send);
        setActionBarTitle(getString(R.string.service_name_deliver));
        setActionBarItemIconVisibility(2, View.GONE);
        mContext = this;
        initUI();
    }

    @Override
    protected void initUI() {
        // The order type is set first, before super.initUI runs at the end of this method.
        data.setBaseOrderType(SEND);
        this.findViewById(R.id.btn_tell_list_1).setOnClickListener(this);
        // initAdd writes the user's name and phone into these fields, so they are looked up before
        // super.initUI.
        tv_name_from = (EditText) findViewById(R.id.tv_name_1);
        tv_phone_from = (EditText) findViewById(R.id.tv_phone_1);

        tv_serviceTerms = (TextView) findViewById(R.id.tv_service_terms);
        String cityName = KMApplication.getInstance().getCityManager().loadCityText(this).getServiceItems();
        tv_serviceTerms.setText(cityName);

        ((ImageView) findViewById(R.id.icon_from)).setImageResource(R.drawable.svg_order_map_icon_send);
        super.initUI();
        // Hot tags are requested with "3" and the "category_id" extra, or with an empty string
        // when that extra is absent.
        if (getIntent().hasExtra("category_id"))
            getHottag(TAG, "3", getIntent().getStringExtra("category_id"));
        else
            getHottag(TAG, "3", "");
        if (getIntent().hasExtra("data")) {
            isRebuyOrder = true;
            setHisData((BuyOrderEntity) getIntent().getSerializableExtra("data"));
        }

    }

    @Override
    protected void setHottag(List<BeanOrderHotTag> tags) {
        super.setHottag(tags);
        // Takes the keyword of the first tag, so this relies on a non-empty list. It then shows
        // action bar item 2, which onCreate hid.
        setTagData(tags.get(0).getKeywprd());
        setActionBarItemIconVisibility(2, View.VISIBLE);
    }

    @Override
    protected void initAdd() {
        tv_add_from = (TextView) findViewById(R.id.tv_add_from);
        tv_add_to = (TextView) findViewById(R.id.tv_add_to);
        tv_add_from.setHint(getString(R.string.deliver_start_location_label));

        // The located address is used unless it is null or the text "null" in any case. The pickup
        // side is stored in the "buy" fields of data.
        if (KMApplication.getInstance().getLocationAddr() != null
                && !KMApplication.getInstance().getLocationAddr().equalsIgnoreCase("null")) {
            tv_add_from.setText(KMApplication.getInstance().getLocationAddr());
            data.setBuyadd(KMApplication.getInstance().getLocationAddr());
            data.setLatbuy(KMApplication.getInstance().getLocationLat());
            data.setLonbuy(KMApplication.getInstance().getLocationLon());
        }

        // Prefilling needs both a non-empty token and a non-empty user phone.
        if (!TextUtils.isEmpty(KMApplication.getInstance().getToken())
                && !TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
            tv_name_from.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
            tv_phone_from.setText(KMApplication.getInstance().getUserInfo().getUserPhone());
        }
        tv_add_to.setOnClickListener(this);
        tv_add_from.setOnClickListener(this);
        super.initAdd();
    }

    @Override
    protected String getDefaultServiceFee() {
        return CityConfigHelper.getCityPrice(this, 2);
    }

    @Override
    protected void getbuydata() {
        // The quote is requested only when both ends have a latitude; otherwise nothing is sent.
        if (data.getLatbuy() == null || data.getLatsend() == null) {
        } else {
            // Any earlier dialog is dismissed first, so only one progress dialog is open at a
            // time.
            dialogDismiss();
            dialog = CustomProgress.show(NewSendActivity.this, getString(R.string.loading), false, null);
            KMApplication.getInstance().getSendData(TAG, mContext, data.getCustom_id(), data.getLatbuy(),
                    data.getLonbuy(), data.getLatsend(), data.getLonsend(), reqSuccessListenerBuydata(),
                    reqErrorListener());
        }
    }

    @Override
    protected void loadOrder() {
        // The address uploads start before the base class's own order loading.
        setAddUpPreview();
        super.loadOrder();
    }

    /**
     * 上传地址
     */
    public void setAddUpPreview() {
        String buyaddStr = "";
        String sendAddStr = "";
        try {
            // The stringer's object is left open and closed by the appended brace, for example
            // giving {"specific":"Room 5","address":"Main St"}. If building fails, both strings
            // stay empty and the upload below still runs.
            buyaddStr = new JSONStringer().object().key("specific").value(data.getBuyadddetail()).key("address")
                    .value(data.getBuyadd()).toString() + "}";
            sendAddStr = new JSONStringer().object().key("specific").value(data.getSendadddetail()).key("address")
                    .value(data.getSendadd()).toString() + "}";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.setBuyaddStr(buyaddStr);
        data.setSendaddStr(sendAddStr);
        dialogDismiss();
        dialog = CustomProgress.show(NewSendActivity.this, getString(R.string.loading), false, null);
        // First step of the chain: the receiving address, with the receiver's name and phone from
        // the base form and the send-side coordinates.
        KMApplication.getInstance().setAddTakeNormal(TAG, mContext, tv_phone.getText().toString(),
                tv_name.getText().toString(), data.getSendaddStr(), data.getLonsend(), data.getLatsend(),
                reqSuccessListenerSendAdd(), reqErrorListener());
    }

    /**
     * 上传收货地址
     *
     */
    public Response.Listener<JSONObject> reqSuccessListenerSendAdd() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                onSendAddressResponse(arg0);
            }

            public void onSendAddressResponse(JSONObject response) {
                try {
                    // An "error" value of 0 means success; any other value goes to the shared
                    // error handler, which shows it with this activity as context.
                    int status_code = response.getInt("error");
                    if (status_code != 0) {
                        dialogDismiss();
                        btn_pay.setEnabled(true);
                        ResponseErrorHandler.handleError(response, NewSendActivity.this, true);
                    } else {
                        Logger.logInfo("配送地址上传成功" + response.getJSONObject("data").getInt("address_id"));
                        // The returned id is kept for the final order request. The sending address
                        // is then uploaded with the sender fields and the "buy" coordinates.
                        data.setAddSendId(response.getJSONObject("data").getInt("address_id"));
                        KMApplication.getInstance().setUSERAdd(TAG, mContext, tv_phone_from.getText().toString(),
                                tv_name_from.getText().toString(), data.getBuyaddStr(), data.getLonbuy(),
                                data.getLatbuy(), reqSuccessListenerBuyAdd(), reqErrorListener());
                    }
                } catch (JSONException e) {
                    btn_pay.setEnabled(true);
                    dialogDismiss();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 上传发货地址
     *
     */
    public Response.Listener<JSONObject> reqSuccessListenerBuyAdd() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {
                onBuyAddressResponse(arg0);
            }

            public void onBuyAddressResponse(JSONObject response) {
                try {
                    int status_code = response.getInt("error");
                    if (status_code != 0) {
                        dialogDismiss();
                        btn_pay.setEnabled(true);
                        ResponseErrorHandler.handleError(response, NewSendActivity.this, true);
                    } else {
                        Logger.logInfo("发货地址上传成功" + response.getJSONObject("data").getInt("address_id"));
                        // Final step: the order is submitted with both address ids, the tips, the
                        // type tag, the price range id, the image list, the remark and the audio
                        // URL. "0" and "" are passed as fixed arguments.
                        data.setAddBuyId(response.getJSONObject("data").getInt("address_id"));
                        KMApplication.getInstance().orderExpress(TAG, mContext, data.getCustom_id(), data.getCouponid(),
                                "0", "", tv_title.getText().toString(), "" + data.getType().getTag(),
                                data.getPriceRange().getId(), uploadImage.getSrcList(), et_remark.getText().toString(),
                                ordio_url, "" + data.getAddSendId(), "" + data.getAddBuyId(), "" + data.getTips(),
                                reqSuccessListener(), reqErrorListener());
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_from:
                // When an address is already set, its text and coordinates are passed so the
                // search screen starts there. "isBuy" false marks the pickup side, and
                // MAPREQUESTCODE1 tells its result apart.
                intent = new Intent(NewSendActivity.this, PoiSearchActivityNew.class);
                if (!TextUtils.isEmpty(data.getBuyadd())) {
                    intent.putExtra("address", data.getBuyadd());
                    intent.putExtra("lat", Double.parseDouble(data.getLatbuy()));
                    intent.putExtra("lon", Double.parseDouble(data.getLonbuy()));
                }
                intent.putExtra("isBuy", false);
                intent.putExtra("tag", "take");
                startActivityForResult(intent, MAPREQUESTCODE1);
                break;
            case R.id.tv_add_to:
                // Same as above for the receiving side, with "isBuy" true and MAPREQUESTCODE2.
                intent = new Intent(NewSendActivity.this, PoiSearchActivityNew.class);
                if (!TextUtils.isEmpty(data.getSendadd())) {
                    intent.putExtra("address", data.getSendadd());
                    intent.putExtra("lat", Double.parseDouble(data.getLatsend()));
                    intent.putExtra("lon", Double.parseDouble(data.getLonsend()));
                }
                intent.putExtra("isBuy", true);
                intent.putExtra("tag", "take");
                startActivityForResult(intent, MAPREQUESTCODE2);
                break;
            case R.id.btn_tell_list_1:
                // Opens the contact picker with request code 121 to fill the sender's contact.
                pickContact(121);
                break;
        }
        // Runs for every click, so the base class handles its own buttons as well as these.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        setActionBarItemIconVisibility(2, View.GONE);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Fills the sender again only if the name is still empty, for example after a login on
        // another screen. Typed text is never overwritten.
        if (TextUtils.isEmpty(tv_name_from.getText().toString())
                && !TextUtils.isEmpty(KMApplication.getInstance().getToken())
                && !TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
            tv_name_from.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
            tv_phone_from.setText(KMApplication.getInstance().getUserInfo().getUserPhone());
        }
        // The tips query for the send type runs on every resume.
        KMApplication.getInstance().showTipsOrNot(TAG, this, SEND, tipsSuccessListener(), tipsFailListener());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request still pending under this activity's TAG, including any step of the
        // address chain.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroy();
    }



}
