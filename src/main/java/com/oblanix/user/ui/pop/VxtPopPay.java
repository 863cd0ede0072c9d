/*
 * A bottom popup that lets the user pay for one order, either from account balance or through an
 * external payment channel. The constructor checks the amount due: a zero or empty amount shows a
 * confirm-only view, otherwise it fetches the balance to decide whether balance payment is
 * possible. The pay button creates a payment; its response either reloads the order, pays from
 * balance, or hands off to PaymentHelper. Channel results arrive as a broadcast, registered in
 * showAtLocation, that triggers an order reload, and a paid order swaps in the success panel.
 * Flags shared by all callbacks decide what the common error listener does, and onDismiss cancels
 * every request tagged "VxtPopPay".
 */
package com.oblanix.user.ui.pop;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.URLs;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.ui.activity.DocumentmapLineActivity;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup is its own click, dismiss and radio-group listener, so every callback reads and writes
 * the same fields: payway, data, dialog and the state flags.
 */
public class VxtPopPay extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "VxtPopPay";
    /**
     * Payment-way codes sent to the server as strings; the payway field always holds one of these
     * values, set in onCheckedChanged.
     */
    public static final String PAY_WAY_BALANCE = "3";
    public static final String PAY_WAY_ALIPAY = "1";
    public static final String PAY_WAY_WEIXIN = "2";
    public static final String PAY_WAY_PAYPAL = "8";
    public static final String PAY_WAY_UNIONPAY = "10";
    public static final String PAY_WAY_PAYDOLLAR = "12";
    private TextView btn_pay, btn_close;
    private Dialog dialog;
    private Context context;
    private DialogSure dialogSure;
    /**
     * Replaced with the parsed response each time the order is reloaded, so the close button and
     * later requests use the refreshed order.
     */
    VxtOrderDetail data;
    String type_id = "6";
    /**
     * Starts as the balance code, matching the balance button that the constructor checks by
     * default.
     */
    String payway = "3";
    private RadioButton tv_balance;
    private RadioButton tv_weixin;
    /**
     * One third of the screen height in pixels, computed in the constructor; for example, a
     * 1920-pixel screen gives 640.
     */
    int height;
    FrameLayout l_pay_sucs;
    private LinearLayout l_count;
    /**
     * paySucs is set once a paid order is confirmed, isDetail before each order reload, isGetCount
     * while the balance is being fetched, and isUnionPay for a channel result with unknown state;
     * reqErrorListener branches on these.
     */
    boolean paySucs = false,
            isDetail = false,
            isGetCount = false, isUnionPay = false;

    public VxtPopPay(String type_id, Context context, VxtOrderDetail data) {
        super();
        this.type_id = type_id;
        this.data = data;
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_payment, null);
        RadioGroup l_pays = (RadioGroup) contentView.findViewById(R.id.l_pays);
        l_pays.setOnCheckedChangeListener(this);

        btn_pay = (TextView) contentView.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        btn_close = (TextView) contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        tv_balance = (RadioButton) contentView.findViewById(R.id.pay_balance);
        tv_weixin = (RadioButton) contentView.findViewById(R.id.pay_weixin);
        tv_balance.setChecked(true);
        l_count = (LinearLayout) contentView.findViewById(R.id.l_count);
        // An empty amount, or one that parses to zero such as "0.00", takes the no-payment path; a
        // non-numeric amount would throw NumberFormatException here.
        if (TextUtils.isEmpty(data.getData().getUser_pay_amount()) || Double.parseDouble(data.getData().getUser_pay_amount()) == 0) {
            contentView.findViewById(R.id.l_pay_no_pay).setVisibility(View.VISIBLE);
            isGetCount = false;
            btn_pay.setText(context.getString(R.string.confirm));
        } else {
            l_pays.setVisibility(View.VISIBLE);
            btn_pay.setText(context.getString(R.string.button_confirm_payment) + CurrencyFormat.getCurrencySymbol(context) + data.getData().getUser_pay_amount());
            // This progress dialog stays open until the balance response or an error calls
            // dialogDismiss; isGetCount makes a failed fetch offer the retry dialog.
            dialog = CustomProgress.show(context, null, false, null);
            isGetCount = true;
            KMApplication.getInstance().getUserCount(
                    "VxtPopPay",
                    context,
                    reqGetCountSuccessListener(),
                    reqErrorListener()
            );
        }

        View orderservice = contentView.findViewById(R.id.service_terms);
        orderservice.setOnClickListener(this);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.anim_menu_bottombar);
        this.setOnDismissListener(this);

        // The success panel is sized from this value, minus 45 pixels; for example, 1920 / 3 = 640
        // gives 595. The cast requires the panel's parent to be a LinearLayout.
        height = context.getResources().getDisplayMetrics().heightPixels / 3;
        l_pay_sucs = (FrameLayout) contentView.findViewById(R.id.l_pay_sucs);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) l_pay_sucs.getLayoutParams();
        linearParams.height = height - 45;
        l_pay_sucs.setLayoutParams(linearParams);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // tv_balance is marked selected only when the fetched balance is below the amount due.
        // Choosing balance in that state shows the low-credit dialog and checks WeChat instead,
        // which re-enters this method with pay_weixin and sets payway to "2".
        switch (checkedId) {
            case R.id.pay_balance:
                if (tv_balance.isSelected()) {
                    setDialogBalanceNotEnough();
                    tv_weixin.setChecked(true);
                } else
                    payway = "3";
                break;
            case R.id.pay_weixin:
                payway = "2";
                break;
            case R.id.pay_ali:
                payway = "1";
                break;
            case R.id.pay_paypal:
                payway = "8";
                break;
            case R.id.pay_union:
                payway = "10";
                break;
            case R.id.pay_visa:
                payway = "12";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            // The button stays disabled until a response handler re-enables it; this blocks
            // repeated taps, and reqErrorListener uses the disabled state to tell a failed payment
            // from other errors.
            btn_pay.setEnabled(false);
            // Both branches create the payment with the current payway; reqSuccessListener chooses
            // what happens next based on the way selected.
            if (payway == PAY_WAY_BALANCE) {
                dialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
                KMApplication.getInstance().paymentOrder("VxtPopPay",
                        context,
                        data.getData().getUser_pay_amount(),
                        type_id,
                        payway,
                        data.getData().getVxt_order_id(),
                        data.getData().getUser_coupon_id(),
                        reqSuccessListener(),
                        reqErrorListener());
            } else {
                dialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
                KMApplication.getInstance().paymentOrder("VxtPopPay",
                        context,
                        data.getData().getUser_pay_amount(),
                        type_id,
                        payway,
                        data.getData().getVxt_order_id(),
                        data.getData().getUser_coupon_id(),
                        reqSuccessListener(),
                        reqErrorListener());
            }
        }
        // Closing after a confirmed payment opens DocumentmapLineActivity with the refreshed
        // order; in either case the host activity is finished, so context must be an Activity.
        if (v.getId() == R.id.btn_close) {
            this.dismiss();
            if (paySucs) {
                Intent intent = new Intent(context, DocumentmapLineActivity.class);
                intent.putExtra("data", data);
                context.startActivity(intent);
            }
            ((Activity) context).finish();
        }
        if (v.getId() == R.id.service_terms) {

        }
    }

    /**
     * Handles the response to the balance payment (payNoCount). On success it reloads the order
     * with isDetail set, so a network error during that reload finishes the activity.
     */
    public Response.Listener<JSONObject> reqPaySuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handlePaySuccess(response);
            }

            public void handlePaySuccess(JSONObject response) {
                btn_pay.setEnabled(true);
                try {
                    int errorCode = response.getInt("error");

                    dialogDismiss();
                    if (errorCode != 0) {
                        ResponseErrorHandler.handleError(response, context, true);
                    } else {
                        dialog = CustomProgress.show(context, context.getString(R.string.refresh_order), false, null);
                        isDetail = true;
                        KMApplication.getInstance().vxtOrderDetail("VxtPopPay", context, data.getData().getVxt_order_id(), reqOrderSuccessListener(), reqErrorListener());
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /*--------------平台支付-------------*/
    public Response.Listener<JSONObject> reqSuccessListener() {
        // Handles the response to creating the payment. The progress dialog is closed here for
        // errors and external channels, but kept open for the balance and reload paths until their
        // own handlers close it.
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handlePaymentCreated(response);
            }

            public void handlePaymentCreated(JSONObject response) {
                btn_pay.setEnabled(true);
                try {

                    Logger.logInfo("response+" + response.toString());
                    int errorCode = response.getInt("error");
                    if (errorCode != 0) {
                        dialogDismiss();
                        ToastUtils.showMessageOnce(context, response.optString("err_msg", ""));
                        ResponseErrorHandler.handleError(response, context, true);
                    } else {
                        // A missing payment_id or amount throws JSONException, which the catch
                        // below handles by closing the progress dialog.
                        String payment_id = response.getJSONObject("data").getString("payment_id");
                        double pay = response.getJSONObject("data").getDouble("amount");
                        // An amount of zero with a coupon id other than "0" skips every payment
                        // channel and goes straight to reloading the order.
                        if (pay == 0 && !data.getData().getUser_coupon_id().equals("0")) {
                            isDetail = true;
                            KMApplication.getInstance().vxtOrderDetail("VxtPopPay", context, data.getData().getVxt_order_id(), reqOrderSuccessListener(), reqErrorListener());
                        } else {
                            // Pays from balance with the created payment_id; the progress dialog
                            // is closed later in reqPaySuccessListener.
                            if (payway.equals(PAY_WAY_BALANCE)) {
                                KMApplication.getInstance().payNoCount("VxtPopPay",
                                        context,
                                        payment_id,
                                        reqPaySuccessListener(),
                                        reqErrorListener());
                            } else if (payway.equals(PAY_WAY_WEIXIN)) {
                                // External channels close the progress dialog and hand off to
                                // PaymentHelper; their outcome returns through the PAYMENTRESULT
                                // broadcast handled by receive.
                                dialogDismiss();
                                String redirectUrl = KMApplication.getInstance().getApiDomain() + "WxPay/notify";
                                // Going through String.valueOf avoids the long binary expansion
                                // that new BigDecimal(double) would give; rounding half up to two
                                // places turns 12.345 into "12.35" and 10.0 into "10.00".
                                String amount = new BigDecimal(String.valueOf(pay)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                PaymentHelper.startChannelPayment("VxtPopPay", context, 1, redirectUrl, payment_id, amount);
                            } else if (payway.equals(PAY_WAY_ALIPAY)) {
                                dialogDismiss();
                                String redirectUrl = KMApplication.getInstance().getApiDomain()
                                        + "AlipayCallBack/notify";
                                String amount = new BigDecimal(String.valueOf(pay)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                PaymentHelper.startChannelPayment("VxtPopPay", context, 2, redirectUrl, payment_id, amount);
                            } else if (payway.equals(PAY_WAY_PAYPAL)) {
                                dialogDismiss();
                                String redirectUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYPAL;
                                String amount = new BigDecimal(String.valueOf(pay)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                // Currency is read only for these three ways; if it is missing,
                                // JSONException skips the hand-off.
                                String currency = response.getJSONObject("data").getString("currency");
                                PaymentHelper.startPayment(context, 4, redirectUrl, payment_id, amount, currency);
                            } else if (payway.equals(PAY_WAY_UNIONPAY)) {
                                dialogDismiss();
                                String redirectUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_UNION;
                                String amount = new BigDecimal(String.valueOf(pay)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                String currency = response.getJSONObject("data").getString("currency");
                                PaymentHelper.startPayment(context, 8, redirectUrl, payment_id, amount, currency);
                            } else if (payway.equals(PAY_WAY_PAYDOLLAR)) {
                                dialogDismiss();
                                String redirectUrl = KMApplication.getInstance().getApiDomain() + URLs.WEB_URL_PAYDOLLAR;
                                String amount = new BigDecimal(String.valueOf(pay)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                String currency = response.getJSONObject("data").getString("currency");
                                PaymentHelper.startPayment(context, 16, redirectUrl, payment_id, amount, currency);
                            }

                        }


                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    //重新获取订单信息
    public Response.Listener<JSONObject> reqOrderSuccessListener() {
        // Shared by every order reload: after a balance payment, a zero-amount coupon order, and
        // both broadcast states that reload.
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleOrderDetail(response);
            }

            public void handleOrderDetail(JSONObject response) {
                btn_pay.setEnabled(true);
                try {
                    int errorCode = response.getInt("error");

                    dialogDismiss();
                    if (errorCode != 0) {
                        ResponseErrorHandler.handleError(response, context, true);
                    } else {
                        data = VxtOrderDetail.parse(response);
                        // A state still containing "create_order" counts as unpaid: the popup
                        // stays open with a failure toast and the re-enabled pay button, so the
                        // user can try again.
                        if (data.getData().getState().contains("create_order")) {
                            isUnionPay = false;
                            ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
                        } else {
                            try {
                                // The receiver registered on show may already be unregistered
                                // by an earlier confirmation; unregisterReceiver then throws,
                                // which is ignored here.
                                context.unregisterReceiver(receive);
                            } catch (Exception e) {
                            }

                            AnimatorSet set = new AnimatorSet();
                            set.play(ObjectAnimator.ofFloat(this, "translationX", getHeight(), height).setDuration(700));
                            set.start();
                            // Hides the payment area and shows the success panel; paySucs makes
                            // the close button open the route activity.
                            l_count.setVisibility(View.GONE);
                            l_pay_sucs.setVisibility(View.VISIBLE);
                            paySucs = true;
                        }
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shared by every request. A disabled pay button means a payment step was in flight, so the
     * button is re-enabled and the failure dialog shown; otherwise a network toast appears.
     * isDetail is never cleared after it is set, so once set, any later error finishes the
     * activity unless isUnionPay is set.
     */
    public Response.ErrorListener reqErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                dialogDismiss();

                if (!btn_pay.isEnabled()) {
                    btn_pay.setEnabled(true);
                    setDialogPayFail();
                } else {
                    ToastUtils.showMessageOnce(context, context
                            .getResources().getString(R.string.network_error1));
                }

                // isUnionPay is consumed here so the unknown-state reload fails without closing
                // the activity.
                if (isUnionPay) {
                    isUnionPay = false;
                } else if (isDetail) {
                    ((Activity) context).finish();
                } else if (isGetCount) {
                    setDialog();
                }
            }
        };
    }

    /**
     * Does nothing when no progress dialog has been shown or it is already closed; every handler
     * calls it before showing messages.
     */
    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Retry dialog for a failed balance fetch: confirming requests the balance again behind a new
     * progress dialog, and declining finishes the host activity.
     */
    private void setDialog() {
        dialogSure = new DialogSure(context);
        dialogSure.setContent(false, context.getString(R.string.pay_later), context.getString(R.string.try_again), null, context.getString(R.string.failed_to_get_balance), R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean tag) {
                if (tag) {
                    dialog = CustomProgress.show(context, null, false, null);
                    KMApplication.getInstance().getUserCount(
                            "VxtPopPay",
                            context,
                            reqGetCountSuccessListener(),
                            reqErrorListener()
                    );
                } else {
                    ((Activity) context).finish();
                }
            }
        });
        dialogSure.show();
    }

    /**
     * Shown when balance is chosen but is below the amount due; the callback does nothing with
     * either choice.
     */
    private void setDialogBalanceNotEnough() {
        dialogSure = new DialogSure(context);
        dialogSure.setContent(false, context.getString(R.string.cancel), context.getString(R.string.p_go_topup), context.getString(R.string.p_credit_low), context.getString(R.string.p_credit_low_remind), R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean tag) {
            }
        });
        dialogSure.show();
    }

    /**
     * Payment failure notice with an empty first label and no callback.
     */
    private void setDialogPayFail() {
        dialogSure = new DialogSure(context);
        dialogSure.setContent(false, "", context.getString(R.string.ok), context.getString(R.string.p_pay_fail), context.getString(R.string.no_network_notice_content), R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(null);
        dialogSure.show();
    }

    /**
     * Handles the balance fetch started by the constructor or by the retry dialog; an error
     * response shows the retry dialog.
     */
    public Response.Listener<JSONObject> reqGetCountSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleCountResponse(response);
            }

            public void handleCountResponse(JSONObject response) {
                try {
                    dialogDismiss();
                    int errorCode = response.getInt("error");

                    if (errorCode != 0) {
                        setDialog();
                        ResponseErrorHandler.handleError(response, context, false);
                    } else {
                        isGetCount = false;
                        String cashAmount = response
                                .getJSONObject("data")
                                .getString("available");

                        tv_balance.setText(context.getString(R.string.user_balance) + CurrencyFormat.getCurrencySymbol(context) + cashAmount);

                        // Both strings are compared as doubles; for example, available "20.00"
                        // against an amount due of "25.50" is too low, so WeChat is checked, which
                        // sets payway to "2", and balance is marked selected.
                        if (Double.parseDouble(cashAmount) < Double.parseDouble(data.getData().getUser_pay_amount())) {
                            tv_weixin.setChecked(true);
                            tv_balance.setSelected(true);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed balance response also offers the retry dialog.
                    setDialog();
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called when the popup shows, so a channel payment's result broadcast reaches it; the
     * receiver is unregistered once a paid order is confirmed or the popup is dismissed.
     */
    public void registerPushBroadcast() {
        // The action must match the check in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblanix.user.PAYMENTRESULT");
        context.registerReceiver(receive, intentFilter);
    }

    /**
     * Created with the popup and registered on each show; either a confirmed payment or dismissal
     * unregisters it, and the second attempt's exception is ignored.
     */
    private BroadcastReceiver receive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.oblanix.user.PAYMENTRESULT")) {
                // A missing extra defaults to 0 and is ignored; 1 reloads the order, 2 shows the
                // failure, 255 is only logged, and 102 reloads it with isUnionPay set so a network
                // error does not finish the activity.
                int payState = intent.getIntExtra("paystate", 0);
                if (payState == 1) {
                    Logger.logDebug("支付返回通知成功");
                    // Reloads with isDetail set, so a network error during the reload finishes the
                    // activity.
                    dialog = CustomProgress.show(context, context.getString(R.string.refresh_order), false, null);
                    isDetail = true;
                    KMApplication.getInstance().vxtOrderDetail("VxtPopPay", context, data.getData().getVxt_order_id(), reqOrderSuccessListener(), reqErrorListener());
                } else if (payState == 2) {
                    Logger.logDebug("支付返回通知失败");
                    ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
                } else if (payState == 255) {
                    Logger.logDebug("支付返回通知其他问题");
                } else if (payState == 102) {
                    Logger.logDebug("Paypal／银联未知支付状态");
                    // isUnionPay is cleared again either by the error listener or by a
                    // "create_order" result.
                    isDetail = true;
                    isUnionPay = true;
                    dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
                    KMApplication.getInstance().vxtOrderDetail("VxtPopPay", context, data.getData().getVxt_order_id(), reqOrderSuccessListener(), reqErrorListener());
                }
            }
        }
    };

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Registers the result receiver before showing, and adds the value of
        // ImAddPop.getVrtualBtnHeight to the vertical offset.
        registerPushBroadcast();
        super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));
    }

    @Override
    public void onDismiss() {
        // Every request in this class is sent with this tag, so cancelling by it covers the
        // balance fetch, payment and order reloads.
        VolleyRequestUtil.cancelRequestsByTag("VxtPopPay");
        try {
            // Already unregistered when a paid order was confirmed; that exception is ignored.
            context.unregisterReceiver(receive);
        } catch (Exception e) {
        }
    }
}
