/*
 * Builds and drives a checkout panel for one order, from amount display through payment submission
 * to confirming the result. getView inflates the layout, and initUI fills in the amounts according
 * to type_id and may start a balance fetch, whose listener picks the default payway. PayTypeClick
 * lets the user change payway, and the buy button sends paymentOrder. reqSuccessListener then
 * either settles by balance through payNoCount or hands the charge to Payment.pay, whose outcome
 * comes back on the receiver. Every path ends in an orderInfo refresh that decides success from
 * the order state. The flags isGetCount, isDetail and isUnionPay record which request is pending,
 * so the one shared reqErrorListener can react to each request in its own way.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.config.AppGlobalConfig;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.URLs;
import com.oblanix.user.payment.Payment;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout panel for one order. It fetches the user's balance, lets the user pay by balance alone,
 * by one external channel, or by balance plus a channel, then submits the payment. It follows the
 * outcome through the com.oblanix.user.PAYMENTRESULT broadcast and an order refresh. context must be
 * an Activity, because it is cast for the receiver and for finish().
 */
public class CountView implements View.OnClickListener {

    /**
     * Codes sent as the payway argument of paymentOrder. Each single-channel code has a
     * balance-plus-channel partner (1/4, 2/5, 8/9, 10/11, 12/13), and "3" means balance only;
     * PayTypeClick converts between the codes of each pair.
     */
    public  static final String PAY_WAY_ALIPAY = "1";
    public  static final String PAY_WAY_WEIXIN = "2";
    public  static final String PAY_WAY_BALANCE = "3";
    public  static final String PAY_WAY_BALANCE_ALIPAY = "4";
    public  static final String PAY_WAY_BALANCE_WEIXIN = "5";
    public  static final String PAY_WAY_PAYPAL = "8";
    public  static final String PAY_WAY_UNIONPAY = "10";
    public  static final String PAY_WAY_PAYDOLLAR = "12";
    public static final String PAY_WAY_BALANCE_PAYPAL = "9";
    public static final String PAY_WAY_BALANCE_UNIONPAY = "11";
    public static final String PAY_WAY_BALANCE_PAYDOLLAR = "13";

    /**
     * Root view inflated by getView; null until getView runs, and initUI reads every widget from
     * it.
     */
    View item;

    /**
     * Receives the refreshed order once a refresh shows it has left the unpaid states.
     */
    CountClickListener clickListener;

    /**
     * Disabled as soon as a purchase is submitted and re-enabled by whichever listener handles the
     * reply, so a second tap cannot send a duplicate order.
     */
    Button btn_buy;

    /**
     * tv_balance shows the fetched balance and tv_needtopay shows what is still to be paid outside
     * the balance, or the full amount when the balance switch is off.
     */
    private TextView tv_username,tv_price_service,tv_deposit,tv_balance,tv_needtopay;
    private TextView tv_service_terms;
    /**
     * Container of the channel selectors; hidden whenever the balance alone covers the amount, and
     * made visible when an external channel is needed.
     */
    LinearLayout l_pay;
    /**
     * Balance on/off switch; its image alternates between payment_btn_switch_open and
     * payment_btn_switch_close as isBalance flips.
     */
    private ImageView btn_paytype_1;
    /**
     * The channel selectors act as one radio group: selecting one sets its image to
     * general_btn_select_h and all the others to general_btn_select_n.
     */
    private ImageView btn_paytype_2;
    private ImageView btn_paytype_3;
    private ImageView btn_paytype_8;
    private ImageView btn_paytype_10;
    private ImageView btn_paytype_12;
    private RelativeLayout l_paypal;
    private RelativeLayout l_paydollar;
    /**
     * Available balance text from the "available" field; null until the fetch succeeds, and parsed
     * with Double.parseDouble wherever it is compared.
     */
    String balance;
    /**
     * Amount owed as text. Type "2" stores the item amount as a double string (120.5 gives
     * "120.5"); other types copy getUser_pay_amount. Null or empty is treated as nothing to pay in
     * the balance checks.
     */
    String needTopay;
    /**
     * True while the balance switch is on. Starts true, and is cleared when the balance turns out
     * to be zero or when the user switches balance off.
     */
    boolean isBalance = true;

    /**
     * Order kind. "2" and "4" have their own branches in initUI, and any other value takes the
     * default branch.
     */
    String type_id = "1";

    BuyOrderEntity data;

    /**
     * Current payment code, starting as balance only. PayTypeClick and onClick compare it with ==,
     * so it must only be assigned these constants or identical literals.
     */
    String payway = "3";

    /**
     * False only for type "2" orders whose item amount is zero or below; the buy button then calls
     * nopayRreceipt instead of paymentOrder.
     */
    boolean payType = true;

    /**
     * Set before each orderInfo refresh so that a network error on that refresh closes the
     * Activity and marks the order dirty.
     */
    boolean isDetail = false;

    /**
     * True while a balance fetch is outstanding, so a network error shows the retry dialog from
     * setDialog.
     */
    boolean isGetCount = false;

    /**
     * Set when the receiver gets paystate 102. While it is set, a failed refresh or an unpaid
     * state shows payment_failed instead of closing the screen.
     */
    boolean isUnionPay = false;

    /**
     * US symbols keep '.' as the decimal separator, which the BigDecimal parse that follows
     * requires. The pattern drops grouping and keeps at most two fraction digits.
     */
    DecimalFormat df;

    Context context;

    /**
     * Progress dialog currently shown. It is replaced whenever a new request starts, and
     * dialogDismiss closes it only if it is still showing.
     */
    private Dialog dialog;

    /**
     * Prompt offering a retry of the balance fetch or leaving the screen.
     */
    private DialogSure dialogSure;

    /**
     * showNext is only ever called with isbuy true and the order freshly parsed from orderInfo.
     */
    public interface CountClickListener{
        public void showNext(boolean isbuy, BuyOrderEntity order);
    }

    /**
     * Only stores its arguments; no view or network work happens until getView.
     */
    public CountView(String type_id, BuyOrderEntity data, Context context, CountClickListener clickListener){
        this.type_id = type_id;
        this.data = data;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Must run before any other method, because it creates item and df and starts the work in
     * initUI. The receiver is registered each time it is called.
     */
    public View getView(){
        item = LayoutInflater.from(context).inflate(R.layout.count_view, null);
        df = new DecimalFormat("#####.##", DecimalFormatSymbols.getInstance(Locale.US));

        // initUI may already start the balance request here; its listener later uses df and the
        // widgets that initUI has just bound.
        initUI();
        // The receiver stays registered until an order refresh finds the order no longer unpaid.
        registerPushBroadcast();

        return item;
    }

    /**
     * Reads from data, which reqOrderSuccessListener replaces, so after a refresh this returns the
     * refreshed order's id.
     */
    public String getOrderId(){
        return data.getOrder_id();
    }

    /**
     * Fills in the amounts and rows for the order kind, binds the selectors, and may start the
     * balance fetch.
     */
    private void initUI() {

        l_pay = (LinearLayout)item.findViewById(R.id.l_pay);

        // A type "2" order with nothing to pay needs no balance, so the channel list is hidden and
        // no fetch is made; every other case fetches the balance behind a progress dialog.
        if(type_id.equals("2") && data.getUser_pay_item_amount() <= 0){
            l_pay.setVisibility(View.GONE);
        } else {
            dialog = CustomProgress.show(context, null, false, null);
            // Marks the fetch as pending, so a network failure is answered with the retry dialog
            // rather than a plain toast.
            isGetCount = true;
            KMApplication.getInstance().getUserCount("CountView", context, reqGetCountSuccessListener(), reqErrorListener());
        }

        tv_username = (TextView) item.findViewById(R.id.tv_username);
        tv_username.setText(context.getResources().getString(R.string.current_user) + KMApplication.getInstance().getUserInfo().getUserPhone());

        tv_price_service = (TextView)item.findViewById(R.id.tv_price_service);
        tv_deposit = (TextView)item.findViewById(R.id.tv_deposit);
        tv_balance = (TextView)item.findViewById(R.id.tv_balance);
        tv_needtopay = (TextView)item.findViewById(R.id.tv_needtopay);
        tv_service_terms = (TextView) item.findViewById(R.id.service_terms);


        // The terms line appears only when a terms text is configured.
        if(AppGlobalConfig.getTextServiceTerms()==null){
            tv_service_terms.setVisibility(View.GONE);
        }else{
            tv_service_terms.setVisibility(View.VISIBLE);
            // The SPANNABLE buffer type is what allows getText to be cast to Spannable on the next
            // line.
            tv_service_terms.setText(AppGlobalConfig.getTextServiceTerms(), TextView.BufferType.SPANNABLE);
            Spannable span=(Spannable)tv_service_terms.getText();
            // Highlighting applies only when the app language equals Locale.CHINA.
            if(AppUtils.getLanguage().equals(Locale.CHINA)){
                // highlight the insurer's name following the leading phrase
                int s="\u30fb\u670d\u52a1\u7531".length();
                int e="\u30fb\u670d\u52a1\u7531\u4e2d\u56fd\u4eba\u6c11\u4fdd\u9669(PICC)".length();
                // Inclusive-exclusive: the character at offset e is not colored.
                span.setSpan(new ForegroundColorSpan(Color.RED), s, e, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // For type "2" the amount comes from the item amount as a number, not from the text
        // user_pay_amount.
        if (type_id.equals("2")) {

            // The deposit must be numeric text, or parseDouble throws. A positive deposit is also
            // shown as already paid.
            if (Double.parseDouble(data.getDeposit()) > 0) {
                item.findViewById(R.id.l_payed).setVisibility(View.VISIBLE);
                ((TextView)item.findViewById(R.id.tv_payed)).setText(context.getString(R.string.price_unit_format1, data.getDeposit()));
            }

            // The sign chooses the flow: positive is a payment, zero means nothing to pay, and
            // negative is money going back to the user.
            double needTopayd = data.getUser_pay_item_amount();

            ((TextView)item.findViewById(R.id.tv_head_serve)).setText(context.getString(R.string.item_price));

            tv_price_service.setText(context.getString(R.string.price_unit_format1, data.getItems_price()));

            // A positive amount keeps the normal payment path. Otherwise the panel becomes a
            // confirmation: the combined-pay row is hidden and the buy button later calls
            // nopayRreceipt.
            if (data.getUser_pay_item_amount() > 0) {
                payType = true;
            } else {
                payType = false;
                item.findViewById(R.id.l_count_pay).setVisibility(View.GONE);
                // In this branch a nonzero amount can only be negative, so the header is relabeled
                // as a deposit return.
                if (needTopayd != 0)
                    ((TextView)item.findViewById(R.id.tv_needtopay_head)).setText(context.getString(R.string.return_deposit));
                // String concatenation of a double, so -50 shows as "-50.0" and zero as "0.0".
                tv_needtopay.setText(context.getString(R.string.price_unit_format1, "" + data.getUser_pay_item_amount()));
            }

            // The coupon reminder requires a real coupon id (non-empty and not "0") and a coupon
            // balance above zero.
            if (!TextUtils.isEmpty(data.getUser_coupon_id()) && !data.getUser_coupon_id().equals("0") && data.getCoupon_info().getBalance()>0) {
                TextView tv_coupon_remind = (TextView)item.findViewById(R.id.tv_coupon_remind);
                tv_coupon_remind.setVisibility(View.VISIBLE);
                tv_coupon_remind.setText(context.getString(R.string.tv_coupon_remind,data.getCoupon_info().getBalance()));
            }

            // Converted here so the later checks can parse it, for example 120.5 becomes "120.5".
            needTopay = "" + needTopayd;
        } else if (type_id.equals("4")) {
            if (!TextUtils.isEmpty(data.getUser_pay_amount()))
                needTopay = data.getUser_pay_amount();
            // Hides the combined-pay row when the amount is missing or exactly the text "0.00".
            if (TextUtils.isEmpty(needTopay) || needTopay.equals("0.00"))
                item.findViewById(R.id.l_count_pay).setVisibility(View.GONE);
            tv_price_service.setText(context.getString(R.string.price_unit_format1, data.getUser_pay_amount()));
            // The coupon row is shown for a real coupon id unless the coupon is of type "1" with a
            // zero amount.
            if (!TextUtils.isEmpty(data.getUser_coupon_id()) && !data.getUser_coupon_id().equals("0") && (!data.getCoupon_info().getType().equals("1") || (Double.parseDouble(data.getCoupon_info().getAmount()) != 0))) {
                item.findViewById(R.id.l_payed).setVisibility(View.VISIBLE);
                ((TextView)(item.findViewById(R.id.tv_payed_tag))).setText(context.getString(R.string.coupon));
                ((TextView)item.findViewById(R.id.tv_payed)).setText(data.getCoupon_info().getName());
            }
        } else {
            // The default branch matches type "4" except that the displayed price is the service
            // price.
            if (!TextUtils.isEmpty(data.getUser_pay_amount()))
                needTopay = data.getUser_pay_amount();
            if (TextUtils.isEmpty(needTopay) || needTopay.equals("0.00"))
                item.findViewById(R.id.l_count_pay).setVisibility(View.GONE);
            tv_price_service.setText(context.getString(R.string.price_unit_format1, data.getService_price()));
            if (!TextUtils.isEmpty(data.getUser_coupon_id()) && !data.getUser_coupon_id().equals("0") && (!data.getCoupon_info().getType().equals("1") || Double.parseDouble(data.getCoupon_info().getAmount()) != 0)) {
                item.findViewById(R.id.l_payed).setVisibility(View.VISIBLE);
                ((TextView)(item.findViewById(R.id.tv_payed_tag))).setText(context.getString(R.string.coupon));
                ((TextView)item.findViewById(R.id.tv_payed)).setText(data.getCoupon_info().getName());
            }
        }

        // Any nonzero deposit, of either sign, reveals the deposit row, for every order kind.
        if (Double.parseDouble(data.getDeposit()) != 0) {
            item.findViewById(R.id.l_deposit).setVisibility(View.VISIBLE);
            tv_deposit.setText(context.getString(R.string.price_unit_format1, data.getDeposit()));
        }

        // A single handler serves every selector and tells them apart by view id.
        PayTypeClick payTypeClick = new PayTypeClick();

        btn_buy = (Button)item.findViewById(R.id.btn_buy);

        btn_paytype_1 = (ImageView)item.findViewById(R.id.btn_paytype_1);
        btn_paytype_2 = (ImageView)item.findViewById(R.id.btn_paytype_2);
        btn_paytype_3 = (ImageView)item.findViewById(R.id.btn_paytype_3);

        l_paypal = (RelativeLayout) item.findViewById(R.id.l_paypal);
        l_paydollar = (RelativeLayout) item.findViewById(R.id.l_paydollar);
        // These two channel rows are always made visible, whatever the layout declares.
        l_paypal.setVisibility(View.VISIBLE);
        l_paydollar.setVisibility(View.VISIBLE);
        btn_paytype_8 = (ImageView)item.findViewById(R.id.btn_paytype_8);
        btn_paytype_8.setOnClickListener(payTypeClick);
        btn_paytype_10 = (ImageView)item.findViewById(R.id.btn_paytype_10);
        btn_paytype_10.setOnClickListener(payTypeClick);
        btn_paytype_12 = (ImageView)item.findViewById(R.id.btn_paytype_12);
        btn_paytype_12.setOnClickListener(payTypeClick);

        // Buy taps go to this class's onClick; selector taps go to PayTypeClick.
        btn_buy.setOnClickListener(this);

        btn_paytype_1.setOnClickListener(payTypeClick);
        btn_paytype_2.setOnClickListener(payTypeClick);
        btn_paytype_3.setOnClickListener(payTypeClick);

    }

    /**
     * Submits the purchase according to payType and payway; the reply is handled by
     * reqPaySuccessListener or reqSuccessListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_buy:
                // Disabled before any request goes out; every branch below either re-enables it
                // directly or leaves that to the listener of its request.
                btn_buy.setEnabled(false);
                // No payment is due, so the order is confirmed directly and its reply goes through
                // reqPaySuccessListener to an order refresh.
                if(!payType){
                    //既是支付又是收货
                    KMApplication.getInstance().nopayRreceipt("CountView", context, data.getOrder_id(), reqPaySuccessListener(), reqErrorListener());
                }else{
                    // Balance-only payment checks the balance again before submitting, for example
                    // a balance of 80.00 against 100.0 owed refuses with insufficient_balance and
                    // re-enables the button.
                    if(payway == "3"){
                        if(TextUtils.isEmpty(needTopay) || Double.parseDouble(balance) >= Double.parseDouble(needTopay)){
                            dialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
                            // Type "2" sends the numeric item amount as text; the other kinds send
                            // user_pay_amount unchanged. The full order amount is sent in both
                            // cases.
                            if(type_id.equals("2")){
                                KMApplication.getInstance().paymentOrder("CountView", context, data.getUser_pay_item_amount()+"",type_id,payway,data.getOrder_id(),data.getUser_coupon_id(), reqSuccessListener(), reqErrorListener());
                            }else {
                                KMApplication.getInstance().paymentOrder("CountView", context, data.getUser_pay_amount(), type_id, payway, data.getOrder_id(),data.getUser_coupon_id(), reqSuccessListener(), reqErrorListener());
                            }
                        }else{
                            btn_buy.setEnabled(true);
                            ToastUtils.showMessageOnce(context, context.getString(R.string.insufficient_balance));
                        }
                    }else{
                        dialog = CustomProgress.show(context, context.getString(R.string.payment_in_progress), false, null);
                        if(type_id.equals("2")){
                            KMApplication.getInstance().paymentOrder("CountView", context, data.getUser_pay_item_amount()+"",type_id,payway,data.getOrder_id(),data.getUser_coupon_id(), reqSuccessListener(), reqErrorListener());
                        }else {
                            KMApplication.getInstance().paymentOrder("CountView", context, data.getUser_pay_amount(), type_id, payway, data.getOrder_id(),data.getUser_coupon_id(), reqSuccessListener(), reqErrorListener());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles the paymentOrder reply by choosing how the created payment is settled, according to
     * the returned amount and payway.
     */
    public Response.Listener<JSONObject> reqSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Re-enabled at once, even though settling may still be in progress.
                btn_buy.setEnabled(true);
                try {
                    Logger.logInfo("response+"+response.toString());
                    int error = response.getInt("error");
                    // A nonzero "error" ends the attempt with the server's err_msg, and
                    // ResponseErrorHander decides any further handling.
                    if(error!=0){
                        dialogDismiss();
                        ToastUtils.showMessageOnce(context, response.optString("err_msg", ""));
                        ResponseErrorHander.handleError(response,context, true);
                    }else{
                        // A missing key throws JSONException, which the catch below turns into a
                        // dismissed dialog and no further action.
                        String paymentId = response.getJSONObject("data").getString("payment_id");
                        double amount = response.getJSONObject("data").getDouble("amount");
                        // A zero amount with a coupon attached leaves nothing to charge, so the
                        // order is refreshed directly instead of being settled.
                        if (amount == 0 && !data.getUser_coupon_id().equals("0")) {
                            isDetail = true;
                            KMApplication.getInstance().orderInfo("CountView", context, data.getOrder_id(), reqOrderSuccessListener(), reqErrorListener());
                        } else {
                            // Balance-only settles on the server with payNoCount; the progress
                            // dialog stays open until reqPaySuccessListener handles that reply.
                            if(payway.equals(PAY_WAY_BALANCE)){
                                KMApplication.getInstance().payNoCount("CountView", context, paymentId, reqPaySuccessListener(), reqErrorListener());
                            }else if(payway.equals(PAY_WAY_WEIXIN)||payway.equals(PAY_WAY_BALANCE_WEIXIN)){

                                // Channel branches close the dialog before handing over to
                                // Payment.pay; the outcome arrives later on the receiver.
                                dialogDismiss();
                                String domain = KMApplication.getInstance().getApiDomain();
                                //weixin
                                String notify_url = domain+"WxPay/notify";
                                // The amount passes through String.valueOf before BigDecimal, so
                                // 7.5 becomes "7.50" and 12.345 rounds half-up to "12.35".
                                String price = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                Payment.pay(context, 1, notify_url, paymentId, price);

                            }else if(payway.equals(PAY_WAY_ALIPAY)||payway.equals(PAY_WAY_BALANCE_ALIPAY)){

                                dialogDismiss();
                                //alipay
                                String domain = KMApplication.getInstance().getApiDomain();
                                String notify_url = domain+"AlipayCallBack/notify";
                                String price = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                // Each channel branch passes its own integer to Payment.pay: 1, 2,
                                // 4, 8 or 16.
                                Payment.pay(context, 2, notify_url, paymentId, price);

                            }else if(payway.equals(PAY_WAY_PAYPAL)||payway.equals(PAY_WAY_BALANCE_PAYPAL)){
                                dialogDismiss();
                                String domain = KMApplication.getInstance().getApiDomain();
                                //paypal
                                String notify_url = domain+ URLs.WEB_URL_PAYPAL;
                                String price = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                // This channel and the two below also pass the reply's "currency",
                                // and a missing currency throws into the catch.
                                Payment.pay(context, 4, notify_url, paymentId, price,response.getJSONObject("data").getString("currency"));

                            }else if(payway.equals(PAY_WAY_UNIONPAY)||payway.equals(PAY_WAY_BALANCE_UNIONPAY)){
                                dialogDismiss();
                                String domain = KMApplication.getInstance().getApiDomain();
                                //unionpay
                                String notify_url = domain+ URLs.WEB_URL_UNION;
                                String price = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                Payment.pay(context, 8, notify_url, paymentId, price,response.getJSONObject("data").getString("currency"));

                            }else if(payway.equals(PAY_WAY_PAYDOLLAR)||payway.equals(PAY_WAY_BALANCE_PAYDOLLAR)){
                                dialogDismiss();
                                String domain = KMApplication.getInstance().getApiDomain();
                                String notify_url = domain+ URLs.WEB_URL_PAYDOLLAR;
                                String price = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                Payment.pay(context, 16, notify_url, paymentId, price,response.getJSONObject("data").getString("currency"));
                            }

                        }
                    }
                } catch (JSONException e) {
                    // Reached on malformed replies; the button is already enabled, so only the
                    // dialog needs closing.
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Handles the balance fetch and picks the starting payway from how the balance compares with
     * needTopay.
     */
    public  Response.Listener<JSONObject> reqGetCountSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissed first, so both the error path and the success path start with no
                    // progress dialog.
                    dialogDismiss();
                    int error = response.getInt("error");
                    if(error != 0){
                        // A server-reported error keeps isGetCount set and offers a retry or exit,
                        // and handleError is called with false here.
                        setDialog();
                        ResponseErrorHander.handleError(response,context, false);
                    }else{
                        isGetCount = false;
                        balance = response.getJSONObject("data").getString("available");
                        tv_balance.setText(context.getResources().getString(R.string.user_balance_format, balance));
                        // Nothing is owed or the balance covers the whole amount, so the channel
                        // list is hidden and payway keeps its balance-only default.
                        if(TextUtils.isEmpty(needTopay) || Double.parseDouble(balance) >= Double.parseDouble(needTopay)){
                            l_pay.setVisibility(View.GONE);
                            tv_needtopay.setText(context.getString(R.string.price_unit_format1, "0.00"));
                        }else{
                            l_pay.setVisibility(View.VISIBLE);
                            // Remainder for the external channel, for example 100.0 owed with 30.1
                            // available gives 69.9, which df renders as "69.9" and setScale turns
                            // into "69.90".
                            Double needPay = Double.parseDouble(needTopay) - Double.parseDouble(balance);
                            String str = df.format(needPay);
                            str = new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            tv_needtopay.setText(context.getString(R.string.price_unit_format1, str));
                            // With no balance at all, the combined row is hidden, the switch state
                            // becomes off and WEIXIN alone is preselected; otherwise balance plus
                            // WEIXIN is preselected.
                            if(Double.parseDouble(balance) == 0){
                                item.findViewById(R.id.l_count_pay).setVisibility(View.GONE);
                                payway = "2";
                                isBalance = false;
                            }else{
                                item.findViewById(R.id.l_count_pay).setVisibility(View.VISIBLE);
                                payway = "5";
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Unexpected JSON is treated like a failed fetch, so the retry dialog is
                    // shown.
                    setDialog();
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Offers a retry of the balance fetch or leaving the screen; it is used when the fetch fails.
     */
    private void setDialog() {
        dialogSure = new DialogSure(context);
        dialogSure.setContent(false, context.getString(R.string.pay_later), context.getString(R.string.try_again), null, context.getString(R.string.failed_to_get_balance), R.drawable.general_icon_popup_attention_red);

        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean sure) {
                // Retry starts a fresh fetch with the same listeners, so the retry can lead back
                // to this dialog. Leaving marks the order dirty and finishes the Activity.
                if (sure) {
                    dialog = CustomProgress.show(context, null, false, null);
                    KMApplication.getInstance().getUserCount("CountView", context, reqGetCountSuccessListener(), reqErrorListener());
                } else {
                    KMApplication.getInstance().setOrderInfoDirty(getOrderId());
                    ((Activity)context).finish();
                }
            }
        });
        dialogSure.show();
    }

    /**
     * Handles the replies of payNoCount and nopayRreceipt; on success the order is refreshed to
     * confirm the new state.
     */
    public Response.Listener<JSONObject> reqPaySuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                btn_buy.setEnabled(true);
                try {
                    int error = response.getInt("error");
                    dialogDismiss();
                    if(error!=0){
                        ResponseErrorHander.handleError(response,context, true);
                    }else{
                        // A new progress dialog covers the refresh, and isDetail routes a failure
                        // of that refresh to closing the screen.
                        dialog = CustomProgress.show(context, context.getString(R.string.refresh_order), false, null);
                        isDetail = true;
                        KMApplication.getInstance().orderInfo("CountView", context, data.getOrder_id(), reqOrderSuccessListener(), reqErrorListener());
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }



    /**
     * Replaces data with the server's order and treats it as paid only if its state has moved past
     * the unpaid states.
     */
    public Response.Listener<JSONObject> reqOrderSuccessListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                btn_buy.setEnabled(true);
                try {
                    int error = response.getInt("error");
                    dialogDismiss();
                    if(error!=0){
                        ResponseErrorHander.handleError(response,context, true);
                    }else{
                        data = BuyOrderEntity.parse(response.getJSONObject("data"));

                        // Still "create_order" or "will_delivery" means the payment did not
                        // complete, so the panel stays open and the receiver stays registered for
                        // another attempt.
                        if (data.getState().contains("create_order") || data.getState().contains("will_delivery")) {
                            // Cleared so that the next error is no longer treated as an
                            // unknown-status case.
                            isUnionPay = false;
                            ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
                        } else {
                            // Unregistering throws if the receiver is no longer registered, for
                            // example after an earlier success, and that exception is ignored.
                            try {
                                ((Activity)context).unregisterReceiver(receive);
                            } catch (Exception e) {

                            }
                            // Type "2" orders only mark the cached order dirty; other kinds store
                            // the parsed order through addOrderInfoItem.
                            if("2".equals(type_id))
                                KMApplication.getInstance().setOrderInfoDirty(data.getOrder_id());
                            else
                                KMApplication.getInstance().addOrderInfoItem(data);
                            clickListener.showNext(true, data);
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
     * Shared by every request here; the flags, checked in this order, tell which kind of request
     * failed.
     */
    public Response.ErrorListener reqErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogDismiss();
                btn_buy.setEnabled(true);
                // After an unknown-status result the user stays on the panel and only sees
                // payment_failed.
                if (isUnionPay) {
                    isUnionPay = false;
                    ToastUtils.showMessageOnce(context, context.getString(R.string.payment_failed));
                } else {
                    // A failed order refresh closes the Activity and marks the order dirty; a
                    // failed balance fetch offers the retry dialog. The network toast is shown in
                    // every case that reaches this branch.
                    if (isDetail) {
                        ((Activity) context).finish();
                        KMApplication.getInstance().setOrderInfoDirty(getOrderId());
                    } else if(isGetCount){
                        setDialog();
                    }
                    ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));

                }
            }
        };
    }

    /**
     * Safe to call when no dialog was ever shown or it is already closed.
     */
    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Listens for payment results from Payment.pay. paystate 1 and 102 refresh the order, while 2
     * and 255 are only logged. A missing extra reads as 0 and is ignored.
     */
    private  BroadcastReceiver receive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.oblanix.user.PAYMENTRESULT")) {
                int state = intent.getIntExtra("paystate", 0);
                if (state == 1) {
                    Logger.logDebug("支付返回通知成功");
                    // The onReceive context parameter shadows the field, so this progress dialog
                    // is built from the Context the broadcast delivers.
                    dialog = CustomProgress.show(context, context.getString(R.string.refresh_order), false, null);
                    isDetail = true;
                    KMApplication.getInstance().orderInfo("CountView", context, data.getOrder_id(), reqOrderSuccessListener(), reqErrorListener());
                } else if (state == 2) {
                    // Failure and other outcomes leave the panel as it is, with the button already
                    // enabled, so the user can choose again.
                    Logger.logDebug("支付返回通知失败");
                } else if (state == 255) {
                    Logger.logDebug("支付返回通知其他问题");
                } else if (state == 102) {
                    Logger.logDebug("Paypal／银联未知支付状态");
                    // Both flags are set so that a failed refresh or an unpaid state shows
                    // payment_failed instead of closing the screen.
                    isDetail = true;
                    isUnionPay = true;
                    dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
                    KMApplication.getInstance().orderInfo("CountView", context, data.getOrder_id(), reqOrderSuccessListener(), reqErrorListener());
                }
            }
        }
    };





    /**
     * Registers on the Activity cast from context; it is called from getView, and the receiver is
     * only unregistered after a successful refresh.
     */
    public void registerPushBroadcast() {
        // 动态注册一个广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblanix.user.PAYMENTRESULT"); // 只有持有相同的action的接受者才能接收此广播
        ((Activity) context).registerReceiver(receive, filter);// 注册

    }


    /**
     * Keeps payway consistent with the balance switch and the selected channel, and keeps the
     * selector images in step with it.
     */
    private class PayTypeClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The switch flips isBalance and converts payway to the matching code of its pair.
                case R.id.btn_paytype_1:
                    // Turning balance off shows the whole amount, reveals the channels and maps
                    // each combined code to its single one: 4→1, 5→2, 9→8, 11→10, 13→12. Any other
                    // code, such as "3", falls to WEIXIN.
                    if(isBalance){
                        tv_needtopay.setText(context.getString(R.string.price_unit_format1, needTopay));
                        l_pay.setVisibility(View.VISIBLE);
                        btn_paytype_1.setImageResource(R.drawable.payment_btn_switch_close);
                        if (payway==PAY_WAY_BALANCE_ALIPAY) {//支付宝
                            btn_paytype_3.setImageResource(R.drawable.general_btn_select_h);
                            btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            payway = PAY_WAY_ALIPAY;
                        } else if (payway==PAY_WAY_BALANCE_WEIXIN) { // 微信
                            btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_2.setImageResource(R.drawable.general_btn_select_h);
                            btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            payway = PAY_WAY_WEIXIN;

                        } else if (payway==PAY_WAY_BALANCE_PAYPAL) {
                            btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_8.setImageResource(R.drawable.general_btn_select_h);
                            btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            payway = PAY_WAY_PAYPAL;
                        } else if (payway==PAY_WAY_BALANCE_UNIONPAY) {
                            btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_10.setImageResource(R.drawable.general_btn_select_h);
                            btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            payway = PAY_WAY_UNIONPAY;
                        } else if (payway==PAY_WAY_BALANCE_PAYDOLLAR) {
                            btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_12.setImageResource(R.drawable.general_btn_select_h);
                            payway = PAY_WAY_PAYDOLLAR;
                        } else {
                            btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_2.setImageResource(R.drawable.general_btn_select_h);
                            btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                            btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            payway = PAY_WAY_WEIXIN;
                        }
                        isBalance = false;
                    }
                    else{
                        // Turning balance on either settles by balance alone, if it covers the
                        // amount, or maps single codes to combined ones (1→4, 8→9, 10→11, 12→13,
                        // anything else →5) and shows the remainder.
                        btn_paytype_1.setImageResource(R.drawable.payment_btn_switch_open);
                        isBalance = true;
                        if(Double.parseDouble(balance) >= Double.parseDouble(needTopay)){
                            l_pay.setVisibility(View.GONE);
                            tv_needtopay.setText(context.getString(R.string.price_unit_format1, "0.00"));
                            payway = PAY_WAY_BALANCE;
                        }else{
                            if (payway==PAY_WAY_ALIPAY) {//支付宝
                                payway = PAY_WAY_BALANCE_ALIPAY;
                                btn_paytype_3.setImageResource(R.drawable.general_btn_select_h);
                                btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            } else if (payway==PAY_WAY_PAYPAL) {
                                payway = PAY_WAY_BALANCE_PAYPAL;
                                btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_8.setImageResource(R.drawable.general_btn_select_h);
                                btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            }else if (payway==PAY_WAY_UNIONPAY) {
                                payway = PAY_WAY_BALANCE_UNIONPAY;
                                btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_10.setImageResource(R.drawable.general_btn_select_h);
                                btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            }else if (payway==PAY_WAY_PAYDOLLAR) {
                                payway = PAY_WAY_BALANCE_PAYDOLLAR;
                                btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_12.setImageResource(R.drawable.general_btn_select_h);
                            }else { // 微信
                                payway = PAY_WAY_BALANCE_WEIXIN;
                                btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_2.setImageResource(R.drawable.general_btn_select_h);
                                btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                                btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                            }
                            l_pay.setVisibility(View.VISIBLE);
                            // Same remainder as the fetch listener: 100.0 owed with a balance of
                            // 40 gives 60.0, shown as "60.00".
                            Double needPay = Double.parseDouble(needTopay) - Double.parseDouble(balance);
                            String str = df.format(needPay);
                            str = new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            tv_needtopay.setText(context.getString(R.string.price_unit_format1, str));
                        }
                    }
                    break;
                // Picks the combined WEIXIN code when balance is on or another combined code is
                // already active; otherwise the single code. For example, with "4" active this
                // gives "5", and with "1" and balance off it gives "2".
                case R.id.btn_paytype_2:
                    if(isBalance||payway==PAY_WAY_BALANCE_ALIPAY||payway==PAY_WAY_BALANCE_PAYPAL||payway==PAY_WAY_BALANCE_UNIONPAY||payway==PAY_WAY_BALANCE_PAYDOLLAR){
                        payway = PAY_WAY_BALANCE_WEIXIN;
                    }else{
                        payway = PAY_WAY_WEIXIN;
                    }
                    btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_2.setImageResource(R.drawable.general_btn_select_h);
                    btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                    break;
                // Same rule for ALIPAY: with balance off and "2" active it gives "1"; with "5"
                // active it gives "4".
                case R.id.btn_paytype_3:
                    if(isBalance||payway==PAY_WAY_BALANCE_WEIXIN||payway==PAY_WAY_BALANCE_PAYPAL||payway==PAY_WAY_BALANCE_UNIONPAY||payway==PAY_WAY_BALANCE_PAYDOLLAR){
                        payway = PAY_WAY_BALANCE_ALIPAY;
                    }else{
                        payway = PAY_WAY_ALIPAY;
                    }
                    btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_3.setImageResource(R.drawable.general_btn_select_h);
                    btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                    break;
                // Same rule for UNIONPAY, choosing between "11" and "10".
                case R.id.btn_paytype_10:
                    if(isBalance||payway==PAY_WAY_BALANCE_WEIXIN||payway==PAY_WAY_BALANCE_ALIPAY||payway==PAY_WAY_BALANCE_PAYPAL||payway==PAY_WAY_BALANCE_PAYDOLLAR){
                        payway = PAY_WAY_BALANCE_UNIONPAY;
                    }else{
                        payway = PAY_WAY_UNIONPAY;
                    }

                    btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_10.setImageResource(R.drawable.general_btn_select_h);
                    btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                    break;
                // Same rule for PAYDOLLAR, choosing between "13" and "12".
                case R.id.btn_paytype_12:
                    if(isBalance||payway==PAY_WAY_BALANCE_WEIXIN||payway==PAY_WAY_BALANCE_ALIPAY||payway==PAY_WAY_BALANCE_PAYPAL||payway==PAY_WAY_BALANCE_UNIONPAY){
                        payway = PAY_WAY_BALANCE_PAYDOLLAR;
                    }else{
                        payway = PAY_WAY_PAYDOLLAR;
                    }

                    btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_8.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_12.setImageResource(R.drawable.general_btn_select_h);
                    break;
                // Same rule for PAYPAL, choosing between "9" and "8".
                case R.id.btn_paytype_8:
                    if(isBalance||payway==PAY_WAY_BALANCE_WEIXIN||payway==PAY_WAY_BALANCE_ALIPAY||payway==PAY_WAY_BALANCE_UNIONPAY||payway==PAY_WAY_BALANCE_PAYDOLLAR){
                        payway = PAY_WAY_BALANCE_PAYPAL;
                    }else{
                        payway = PAY_WAY_PAYPAL;
                    }
                    btn_paytype_2.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_3.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_8.setImageResource(R.drawable.general_btn_select_h);
                    btn_paytype_10.setImageResource(R.drawable.general_btn_select_n);
                    btn_paytype_12.setImageResource(R.drawable.general_btn_select_n);
                    break;
                // Views other than the six selectors are ignored.
                default:
                    break;
            }

        }

    }

}
