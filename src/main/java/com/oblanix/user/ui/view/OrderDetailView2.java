/*
 * Builds a read-only order detail screen from an order already held by the caller, and handles its
 * clicks and cancel request. The constructor only stores the token, order and context. createView
 * must then run once: it inflates the layout, looks up the widgets and calls bindState, which
 * fills them according to the order's numeric state code. Clicks open a cancel screen or a
 * customer-service popup. The cancel confirmation sends a request through the application object,
 * and its Volley listeners either report the server error or close the hosting Activity.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.testim.ReasonsListView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.ui.activity.ActivityCancelOrder;
import com.oblanix.user.ui.activity.ActivityVxtReview;
import com.oblanix.user.ui.adapter.ReviewAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailView2 implements View.OnClickListener {

    private View rootView;

    /**
     * Declared static, so every instance shares one value and the most recent constructor call
     * replaces it for all of them.
     */
    private static String token;

    private TextView statusText;

    private TextView userPhoneText;

    private TextView countText;

    private TextView typeText;

    private TextView weightText;

    private TextView remarksText;

    private TextView titleText;

    private FrameLayout ratingDetailLayout;

    private FrameLayout ratingContainer;

    private RatingView ratingView;

    private VxtOrderDetail orderDetail;

    private ReviewAdapter reviewAdapter;

    private ReasonsListView reasonGrid;

    private DialogSure sureDialog;

    private Context context;

    private Intent cancelIntent;

    private Button sureButton;

    private Button cancelButton;

    /**
     * Set from the order's state code in bindState and stays 0 until then.
     */
    int stateCode = 0;

    // 加载进度框
    private Dialog progressDialog;

    /**
     * Created in createView with a pattern that drops trailing zeros and keeps at most two
     * decimals, so 12.50 would print as 12.5 and 3.456 as 3.46.
     */
    DecimalFormat priceFormat;

    /**
     * Only stores its arguments. The context must be an Activity, because createView, bindState
     * and the success listener all cast it to one.
     */
    public OrderDetailView2(String token, VxtOrderDetail info, Context context) {
        this.token = token;
        this.orderDetail = info;
        this.context = context;
    }

    /**
     * Must be called before onClick or the listeners are used, since every widget field is
     * assigned here. Each call inflates a fresh layout and replaces the earlier widget references.
     */
    public View createView() {
        priceFormat = new DecimalFormat("#####.##");

        reviewAdapter = new ReviewAdapter(context);
        reviewAdapter.setLayoutInflater(((Activity) context).getLayoutInflater());
        ratingView = new RatingView(context, null, false);
        // Inflated without a parent, so the caller decides where the returned view is attached.
        rootView = LayoutInflater.from(context).inflate(R.layout.document_orderdetail_view, null);
        rootView.findViewById(R.id.l_order_detail).setBackgroundColor(
                context.getResources().getColor(R.color.white));
        sureButton = (Button) rootView.findViewById(R.id.b_btn_sure);
        sureButton.setOnClickListener(this);
        userPhoneText = (TextView) rootView.findViewById(R.id.tv_user_phone);
        statusText = (TextView) rootView.findViewById(R.id.tv_order_statue);
        titleText = (TextView) rootView.findViewById(R.id.p_tv_title);

        ratingDetailLayout = (FrameLayout) rootView.findViewById(R.id.l_rating_detail);
        ratingContainer = (FrameLayout) rootView.findViewById(R.id.l_rating);
        // The rating widget is placed in its container before bindState, which may set its score.
        ratingContainer.addView(ratingView.getView());

        cancelButton = (Button) rootView.findViewById(R.id.b_btn_cancel);
        cancelButton.setOnClickListener(this);
        countText = (TextView) rootView.findViewById(R.id.tv_count);
        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        remarksText = (TextView) rootView.findViewById(R.id.tv_remarks);

        // Runs last because it reads every widget field assigned above.
        bindState();
        return rootView;
    }


    /**
     * Picks one of five state groups by the parsed code, then sets visibility, colour band, fee
     * label, fee and weight for that group. After that it fills the fields shared by all states. A
     * code that matches no group still gets the shared fields but keeps the layout's default
     * visibility.
     */
    private void bindState() {
        // A null or non-numeric state code makes Integer.valueOf throw NumberFormatException,
        // which escapes createView.
        stateCode = Integer.valueOf(orderDetail.getData().getState_code());
        statusText.setText(orderDetail.getData().getState_content().getTitle());
        sureButton.setText(context.getString(R.string.contact_customer_service));

        // Not yet paid: the button row and the order-code line are hidden and an ETA row appears.
        // The time field is relabelled to show the order query id, and the fee and weight shown
        // are the estimates.
        if (stateCode == VxtOrderDetail.VXT_USER_CREATE_ORDER || stateCode == VxtOrderDetail.VXT_DISTRIBUTE_TASKER || stateCode == VxtOrderDetail.VXT_TASKER_ACCEPT || stateCode == VxtOrderDetail.VXT_TASKER_GOTO_RECEIVE
                || stateCode == VxtOrderDetail.VXT_TASKER_DELIVERY_RECEIVE || stateCode == VxtOrderDetail.VXT_TASKER_CONFIRM) {
            rootView.findViewById(R.id.l_btn).setVisibility(View.GONE);

            userPhoneText.setVisibility(View.GONE);
            rootView.findViewById(R.id.l_eta).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_eta)).setText(AppUtils.formatEta(orderDetail.getData()
                    .getEta()));
            ((TextView) rootView.findViewById(R.id.tv_count_title))
                    .setText(context.getString(R.string.t_est_fee));

            rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_blue);
            ((TextView) rootView.findViewById(R.id.tv_order_time_title)).setText("寄件查询号");
            ((TextView) rootView.findViewById(R.id.tv_order_time)).setText(orderDetail.getData()
                    .getVxt_order_id());
            // The currency symbol is joined to the raw string with no formatting, so a symbol S
            // and an estfee of "25" display as S25.
            countText.setText(CurrencyFormat.getCurrencySymbol(context)
                    + orderDetail.getData().getEstfee());
            weightText.setText(context.getString(R.string.t_weight_select, orderDetail.getData()
                    .getEst_weight()));
        } else if (stateCode == VxtOrderDetail.VXT_USER_PAY_SERVICE_PRICE || stateCode == VxtOrderDetail.VXT_TASKER_GET_GOODS || stateCode == VxtOrderDetail.VXT_TASKER_GOTO_SEND_STATION || stateCode == VxtOrderDetail.VXT_TASKER_GOTO_SEND_AIRPORT
                || stateCode == VxtOrderDetail.VXT_IN_FIGHT || stateCode == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_AIRPORT || stateCode == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_STATION || stateCode == VxtOrderDetail.VXT_TASKER_GOTO_DESTINATION
                || stateCode == VxtOrderDetail.VXT_USER_RECEIPT) { // 已支付状态
            // Paid and in transit: both buttons stay visible, and the fee and weight show the
            // charged service price and the actual weight.
            rootView.findViewById(R.id.l_btn).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_blue);
            ((TextView) rootView.findViewById(R.id.tv_count_title)).setText("已支付");

            ((TextView) rootView.findViewById(R.id.tv_order_time)).setText(AppUtils.formatTime(orderDetail
                    .getData().getAddtime()));
            countText.setText(CurrencyFormat.getCurrencySymbol(context)
                    + orderDetail.getData().getService_price());
            weightText.setText(context.getString(R.string.t_weight_select, orderDetail.getData()
                    .getWeight()));

        } else if (stateCode == VxtOrderDetail.VXT_CS_JOIN || stateCode == VxtOrderDetail.VXT_CS_RESLOVE) {
            // Customer-service states: the button row shows but cancel is hidden, so only the
            // contact button remains. Fee and time labels keep the layout defaults.
            rootView.findViewById(R.id.l_btn).setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_red);
            weightText.setText(context.getString(R.string.t_weight_select, orderDetail.getData()
                    .getEst_weight()));
        }  else if (stateCode == VxtOrderDetail.VXT_OVER || stateCode == VxtOrderDetail.VXT_USER_REVIEW || stateCode == VxtOrderDetail.VXT_TASKER_PASSWORD_RECEIPT) { // 完成状态
            countText.setText(CurrencyFormat.getCurrencySymbol(context)
                    + orderDetail.getData().getEstfee());
            // Unless the launching intent carries the NoNeedIntent extra, this opens the review
            // screen with the order and finishes the current Activity. The rest of this method
            // still runs on the view being left.
            if (stateCode == VxtOrderDetail.VXT_USER_RECEIPT || stateCode == VxtOrderDetail.VXT_TASKER_PASSWORD_RECEIPT) {
                if (!((Activity) context).getIntent().hasExtra("NoNeedIntent")) {
                    Intent intent = new Intent(context, ActivityVxtReview.class);
                    intent.putExtra("data", orderDetail);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();

                }
            }
            // The end-time row keeps the layout's title here; only the cancelled branch retitles
            // it.
            rootView.findViewById(R.id.l_end_time).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.l_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_black);
            ((TextView) rootView.findViewById(R.id.tv_finish_time)).setText(AppUtils
                    .formatTime(orderDetail.getData().getLastmodify()));
            ((TextView) rootView.findViewById(R.id.tv_order_time)).setText(AppUtils.formatTime(orderDetail
                    .getData().getAddtime()));
            weightText.setText(context.getString(R.string.t_weight_select, orderDetail.getData()
                    .getWeight()));

            // A null or non-numeric score throws NumberFormatException. A score of 0 or less keeps
            // the whole rating section hidden.
            if (Integer.parseInt(orderDetail.getData().getReviewScore()) > 0) {
                ratingDetailLayout.setVisibility(View.VISIBLE);
                ratingView.setRating(Integer.parseInt(orderDetail.getData().getReviewScore()));

                // 评论内容
                if (!TextUtils.isEmpty(orderDetail.getData().getReview_reason())) {
                    // The reason text row appears only when the text is non-empty.
                    rootView.findViewById(R.id.l_rating_reason).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_rating_detail)).setText(orderDetail
                            .getData().getReview_reason());


                }

                // 评价原因
                if (orderDetail.getData().getReview_type() != null
                        && orderDetail.getData().getReview_type().length > 0) {
                    // The review-type array feeds a grid through the shared adapter.
                    // notifyDataSetChanged follows setData so the grid redraws with the new items.
                    rootView.findViewById(R.id.l_rating_type).setVisibility(View.VISIBLE);
                    reasonGrid = (ReasonsListView)rootView.findViewById(R.id.grid_reason);
                    reasonGrid.setAdapter(reviewAdapter);
                    reviewAdapter.setData(orderDetail.getData().getReview_type());
                    reviewAdapter.notifyDataSetChanged();
                }
            }

            ((TextView) rootView.findViewById(R.id.tv_count_title)).setText("已支付");
        } else if (stateCode == VxtOrderDetail.VXT_USER_CANCEL) {
            // Cancelled: the end-time row is retitled as the cancel time and shows the
            // last-modified time. The fee and weight shown are the estimates.
            rootView.findViewById(R.id.l_end_time).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.l_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.l_statue).setBackgroundResource(R.drawable.bg_state_black);
            ((TextView) rootView.findViewById(R.id.tv_count_title)).setText(context
                    .getString(R.string.t_est_fee));
            ((TextView) rootView.findViewById(R.id.tv_end_time_title)).setText("取消时间");
            ((TextView) rootView.findViewById(R.id.tv_finish_time)).setText(AppUtils
                    .formatTime(orderDetail.getData().getLastmodify()));
            ((TextView) rootView.findViewById(R.id.tv_order_time)).setText(AppUtils.formatTime(orderDetail
                    .getData().getAddtime()));
            weightText.setText(context.getString(R.string.t_weight_select, orderDetail.getData()
                    .getEst_weight()));
        }


        // From here on the fields are filled for every state code, including codes that matched no
        // group.
        typeText.setText(orderDetail.getData().getGoods_type_text());
        remarksText.setText(orderDetail.getData().getGoods_remark());

        // The order-code line is set only when a code is present; in the unpaid group that view is
        // hidden anyway.
        if (!TextUtils.isEmpty(orderDetail.getData().getCode())) {
            userPhoneText.setText(context.getResources().getString(R.string.order_id,
                    orderDetail.getData().getCode()));
        }

        titleText.setText(orderDetail.getData().getService_type_text());

        TextView username = (TextView) rootView.findViewById(R.id.tv_username);
        TextView userphone = (TextView) rootView.findViewById(R.id.tv_userphone);
        username.setText(orderDetail.getData().getReceipt_name());
        userphone.setText(orderDetail.getData().getReceipt_phone());

        // Sender and phone rows are forced visible whatever the layout default is.
        rootView.findViewById(R.id.l_sender).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l_phone).setVisibility(View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.tv_send_name)).setText(orderDetail.getData()
                .getUser().getName());
        ((TextView) rootView.findViewById(R.id.tv_send_phone)).setText(orderDetail.getData()
                .getUser().getPhone());
        ((TextView) rootView.findViewById(R.id.tv_addtitle)).setText(context
                .getString(R.string.address));
        ((TextView) rootView.findViewById(R.id.tv_addbuy)).setText(orderDetail.getData()
                .getFrom_address());
        ((TextView) rootView.findViewById(R.id.tv_addsend)).setText(orderDetail.getData()
                .getTo_address());
    }



    @Override
    public void onClick(View view) {
        // Only the two buttons registered in createView reach this switch; any other id is
        // ignored.
        switch (view.getId()) {

            case R.id.b_btn_cancel:
                cancelIntent = new Intent(context, ActivityCancelOrder.class);
                // The cancel screen gets the order id under "order_id". This view does not wait
                // for that screen's result.
                cancelIntent.putExtra("order_id", orderDetail.getData().getVxt_order_id());
                context.startActivity(cancelIntent);
                break;
            case R.id.b_btn_sure:
                // The popup is keyed by the city short name held by the application object.
                String cityShortName = KMApplication.getInstance().getCityShortName();
                DialogSure.csPopUp(context, cityShortName);
                break;
        }
    }


    /**
     * Returns a new listener on each call. It dismisses progress only on a JSON parse failure and
     * finishes the Activity when the server reports no error.
     */
    public Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    dismissProgress(false);
                    // A non-zero "error" field goes to the shared error handler. Zero closes the
                    // Activity. A missing "error" key throws JSONException and is handled by the
                    // catch below.
                    if (response.getInt("error") != 0) {
                        ResponseErrorHandler.handleError(response, context, true);
                    } else {
                        ((Activity) context).finish();
                    }
                } catch (JSONException e) {
                    dismissProgress(true);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 取消确认
     */
    private void showCancelConfirm(String title, String content, String sure, String none, int res) {
        // Each call builds a new dialog and replaces the stored reference. Confirming shows a
        // progress dialog first, then requests cancellation with reason code "0" and an empty
        // note.
        sureDialog = new DialogSure(context);
        sureDialog.setContent(true, title, content, sure, none, res);
        sureDialog.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean isOk) {
                if (isOk) {
                    progressDialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
                    KMApplication.getInstance().cancelOrder(token, context, orderDetail.getData().getVxt_order_id(), "0",
                            "", createSuccessListener(), createErrorListener());
                }
            }
        });
        sureDialog.show();
    }

    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure dismisses the progress dialog and shows one toast.
                dismissProgress(true);
                ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));
            }
        };
    }

    /**
     * Dismisses only when fail is true and the dialog is currently showing. With false it does
     * nothing, so after a successful cancel the dialog stays until the Activity finishes.
     */
    private void dismissProgress(boolean fail) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (fail) {
                progressDialog.dismiss();
            }
        }
    }

}
