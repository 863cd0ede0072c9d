/*
 * Shows the detail of one order inside a stacking frame layout and lets the user pay for it. The
 * order comes from the serializable "orderInfo" extra, or else is looked up in the application's
 * order cache by the "data" string extra. The detail view's click listener opens the payment
 * popup; once payment reports back, the order is requested again by its payment id and the view is
 * rebuilt with the fresh order. The isPay flag and the layout's child count decide what back and
 * home presses do, and requests tagged with TAG are cancelled on destroy.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.pop.PopPay;
import com.oblanix.user.ui.view.AssitOrderDetailView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AssitDetailActivity extends BaseSubActivity {
    private Context mContext;
    private MyDefineFrameLayout l_detail;
    Dialog dialog;
    BuyOrderEntity data;
    private AssitOrderDetailView detailView;
    /**
     * Stays empty until the first onResume, so the first resume skips the reload and every later
     * resume refreshes the order.
     */
    private String tag;
    PopPay popPay;
    /**
     * Set when the payment popup opens; while true, back only closes the popup and the action bar
     * home button does nothing.
     */
    boolean isPay = false;
    private static final String TAG = "AssitDetailActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);
        mContext=this;
        setActionBarItemVisible(1);
        CityConfigHelper.loadCityImage(this,(ImageView) findViewById(R.id.lay_assistant));
        setActionBarTitle(getString(R.string.order_detail));
        l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
        if (getIntent().hasExtra("orderInfo")){
            data = (BuyOrderEntity) getIntent().getSerializableExtra("orderInfo");
        }else {
            data = KMApplication.getInstance().getOrderItem(getIntent().getStringExtra("data"));
        }

        // The first view is built without the extra button; a view with the button is added only
        // after a successful payment response.
        l_detail.addItemView(getOrderDetailView(false, data), false);


    }
    private View  getOrderDetailView(boolean isAddButton,BuyOrderEntity bean){
        detailView =new AssitOrderDetailView(TAG,isAddButton, bean, this,new AssitOrderDetailView.AssitOrderClickListener() {
            @Override
            public void showNext(boolean isPay, BuyOrderEntity bean,String paypalPayId) {
                if (isPay){
                    AssitDetailActivity.this.isPay =isPay;
                    popPay = new PopPay("4",AssitDetailActivity.this,bean,new PopPay.PayCallBack() {
                        @Override
                        public void payCallBack(boolean isThird, String paypalPayId) {
                            // The progress dialog cannot be cancelled by the user, so both the
                            // success listener and the error listener dismiss it.
                            dialog = CustomProgress.show(AssitDetailActivity.this, getString(R.string.loading), false, null);
                            // Passing TAG lets onDestroy cancel this request if the activity
                            // closes before it answers.
                            KMApplication.getInstance().orderInfo(TAG,mContext, paypalPayId, reqOrderSuccessListener(), reqErrorListener());
                        }
                    });
                    popPay.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            }
        });
        if (getIntent().hasExtra("NoNeedIntent")){
            detailView.setAllowReview(false);
        }
        return detailView.createView();
    }
//订单支付完请求订单  成功返回
    public Response.Listener<JSONObject> reqOrderSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleOrderResponse(response);
            }

            public void handleOrderResponse(JSONObject response) {
                try {
                    int error = response.getInt("error");
                    // Dismissed before the error code is checked, so the dialog closes on every
                    // parsed response, whether it succeeds or fails.
                    dialogDismiss();
                    if (error == 0) {
                        data = BuyOrderEntity.parse(response.getJSONObject("data"));
                        // A state that still contains "create_order" or "will_delivery" is treated
                        // as unpaid and shows the payment failure toast; any other state rebuilds
                        // the view.
                        if (!data.getState().contains("create_order")  && !data.getState().contains("will_delivery"))
                        {
                            // All items are removed first so the refreshed order replaces the old
                            // view instead of stacking on top of it.
                            l_detail.removeAllItem();
                            // Caching the updated order keeps later lookups by the "data" extra in
                            // step with the server.
                            KMApplication.getInstance().addOrderInfoItem(data);

                            l_detail.addItemView(getOrderDetailView(true,data), true);
                        }else {
                            ToastUtils.showMessageOnce(AssitDetailActivity.this, getString(R.string.payment_failed));
                        }
                    } else {
                        ResponseErrorHandler.handleError(response, AssitDetailActivity.this, true);
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    ToastUtils.showMessageOnce(AssitDetailActivity.this, getString(R.string.network_error1));
                    e.printStackTrace();
                }
            }
        };
    }

    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                dialogDismiss();
               ToastUtils.showMessageOnce(AssitDetailActivity.this, getResources().getString(R.string.network_error1));
            }
        };
    }
    @Override
    protected void onResume() {
        // Reloads only after the first resume, when a single item is shown and the detail view
        // exists.
        if ( !TextUtils.isEmpty(tag)&&l_detail.getChildCount() ==1  && detailView != null)
            detailView.loadOrderInfo();
        tag = "tag";
        super.onResume();
    }
    @Override public void onBackPressed() {
        if (isPay) {
            popPay.dismiss();
            isPay = false;
        } else {
            // With one child only the detail view is shown, so back closes the activity; with
            // more, the layout's removeItemView is called instead.
            if (l_detail.getChildCount() == 1)
            {
                finish();
            }else {
                l_detail.removeItemView();
            }
        }
    }

    @Override
    public void onActionBarHomeClick()
    {


        // Unlike back, home is ignored while the payment popup is open rather than dismissing it.
        if (!isPay)
        {
            if (l_detail.getChildCount() == 1)
            {
                finish();
            }else {
                l_detail.removeItemView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        dialogDismiss();
        super.onDestroy();
        // Cancels every Volley request issued with TAG, such as the order request started after
        // payment.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
    }
}
