/*
 * Shows one document order on a map with its route, the tasker's last known position and a
 * progress bar, and moves to the order detail page once the order reaches a finishing state. The
 * order detail arrives in the launching intent under the key "data". onCreate builds the views
 * from it, draws the start and end markers and a route, and starts polling for the order. Fresh
 * detail comes back through reqSuccessListener, either from a broadcast while the page is shown or
 * on each resume after the first, and it reruns updateUI only when the state string has changed.
 * updateUI picks the layout and progress from the numeric state code, and may finish the page or
 * open DocumentOrderDetailActivity.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.IRoutSearchResult;
import com.oblanix.map.LocationHelper;
import com.oblanix.map.RouteQuery;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.SingleOrderPoller;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.view.CircularImage;
import com.oblanix.user.ui.view.LoginInputView;
import com.oblanix.user.ui.view.OrderProgressView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件订单地图路线页
 */
public class DocumentmapLineActivity extends BaseSubActivity implements
        View.OnClickListener {
    private final static String TAG = DocumentmapLineActivity.class
            .getSimpleName();

    private ImageView btn_locate;
    private Dialog dialog;
    /**
     * True from onResume until onStop; while it is false the broadcast receiver ignores updates,
     * so a page in the background does not reload.
     */
    private boolean isShow;
    private TextView tv_oreder_statue;
    private ImageView btn_msg;
    private ImageView btn_call;
    private CircularImage avatar;
    private TextView tv_tasker_name;
    /**
     * Map and route searcher created in initMap; the activity forwards its create, pause, resume,
     * save and destroy calls to it.
     */
    private IRoutSearchBase mBBTIRoutSearchBase;
    LocationHelper mBBTLocation;
    BBTLocationCallback mBBTLocationCallback;
    private OrderProgressView orderBar;
    private FrameLayout l_detail;
    private VxtOrderDetail data;
    private String order_id;
    Intent intent;
    /**
     * Last seen state string; reqSuccessListener compares against it, so a reload with an
     * unchanged state leaves the screen alone.
     */
    private String order_statue;
    Context mContext;
    /**
     * Set by updateUI for every non-flight state, and updateTakserLbs makes no request until then.
     * initMap runs before updateUI, so its own call does nothing on first creation.
     */
    boolean isShowTasker;
    boolean isFinish = false;
    /**
     * Guards registerPushBroadcast. onStop resets it after unregistering, so the next onResume
     * registers again.
     */
    private boolean isRegistered = false;

    /**
     * Reloads the order detail when an order-update broadcast arrives while the page is visible.
     */
    private BroadcastReceiver receive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.oblanix.user.UPDATE_SINGLE_ORDERINFO")) {
                    if (DocumentmapLineActivity.this.isShow) {
                        // Because && binds tighter than ||, this reloads when no detail is held,
                        // or when the broadcast names this order and carries a different
                        // state_code. For example, with current code "3", an extra of "3" is
                        // skipped and an extra of "4" for the same order id triggers a reload.
                        if (data == null || !data.getData().getState_code().equals(intent.getStringExtra("state_code"))&&
                                data.getData().getVxt_order_id().equals(intent.getStringExtra("orderId"))) {
                            // Any earlier progress dialog is dismissed before a new one is stored
                            // in the same field, so the old one is not left showing.
                            dialogDismiss();
                            dialog = CustomProgress.show(
                                    DocumentmapLineActivity.this,
                                    getString(R.string.loading), false, null);
                            KMApplication.getInstance().vxtOrderDetail(
                                    "DocumentmapLineActivity", mContext,
                                    order_id, reqSuccessListener(), reqErrorListener());
                        }
                    }
                }

            } catch (NullPointerException e) {
                // A null action, extra or detail field ends here and is only logged.
                Logger.logError(e.toString());
            } catch (RuntimeException e) {
                Logger.logError(e.toString());
            }
        }
    };
    /**
     * Marks the first onResume, which follows onCreate and skips the reload because the intent's
     * detail was just drawn.
     */
    boolean fristTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_mapline);
        setActionBarItemVisible(3);
        setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
        setActionBarTitle(getString(R.string.order_detail));
        mContext = this;
        // Without a detail object nothing can be drawn, so the page closes at once.
        data = (VxtOrderDetail) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
        } else {
            order_statue = data.getData().getState();
            l_detail = (FrameLayout) findViewById(R.id.l_detail);
            orderBar = new OrderProgressView(true);
            l_detail.addView(orderBar.createView(this));
            // init reads data and orderBar, so both are set first; init also builds the map.
            init(savedInstanceState);
            order_id = data.getData().getVxt_order_id();
            TextView tv_eta = (TextView) findViewById(R.id.tv_eta);
            tv_eta.setText(getString(R.string.t_eta_add,
                    AppUtils.formatTime(data.getData().getEta())));
            // Polling and the receiver registration only start on the branch that has data.
            SingleOrderPoller.getInstance("DocumentmapLineActivity", this)
                    .startPolling(order_id);
            registerPushBroadcast();
        }
    }

    /**
     * Used for the in-flight state. It hides the map detail and the start and end labels, then
     * fills the flight panel with the regions, order code and customer service number.
     */
    private void showFightDetail() {
        orderBar.setProgress(50);
        findViewById(R.id.l_map_detail).setVisibility(View.GONE);
        findViewById(R.id.l_flight_detail).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_start).setVisibility(View.GONE);
        findViewById(R.id.tv_end).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_start_id)).setText(data.getData()
                .getFrom_region());
        ((TextView) findViewById(R.id.tv_end_id)).setText(data.getData()
                .getTo_region());
        ((TextView) findViewById(R.id.tv_data)).setText(AppUtils.formatDate((String) null));
        ((TextView) findViewById(R.id.tv_number)).setText(data.getData()
                .getCode());
        ((TextView) findViewById(R.id.tv_phone))
                .setText(getString(R.string.cs_tel));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Closes the page when the system reports low memory.
        finish();
    }

    private void init(Bundle savedInstanceState) {
        btn_locate = (ImageView) findViewById(R.id.btn_locate);
        btn_locate.setOnClickListener(this);
        tv_oreder_statue = (TextView) findViewById(R.id.tv_oreder_statue);
        avatar = (CircularImage) findViewById(R.id.tasker_avatar);

        tv_tasker_name = (TextView) findViewById(R.id.tv_tasker_name);
        btn_msg = (ImageView) findViewById(R.id.btn_msg);
        btn_msg.setOnClickListener(this);
        btn_call = (ImageView) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);

        tv_tasker_name.setText(data.getData().getTasker().getName());
        // The avatar is loaded only when its URL is non-empty; otherwise the view keeps what its
        // layout sets.
        if (data.getData().getTasker().getAvatar().length() > 0) {
            ImageLoader2.loadWithPlaceholder(
                    this,
                    data.getData().getTasker().getAvatar(),
                    avatar,
                    R.drawable.image_bg_n);
        }

        // Map setup comes before updateUI because updateUI may request the tasker position, which
        // is drawn onto the map.
        initMap(savedInstanceState);
        updateUI();
    }

    private void initMap(Bundle savedInstanceState) {

        // Creates the searcher bound to the R.id.v_map view, and forwards onCreate with the saved
        // state before any marks or searches are added.
        mBBTIRoutSearchBase = BBTRoutSearchHelper.createSearcher(4, this,
                R.id.v_map);
        mBBTIRoutSearchBase.onCreate(savedInstanceState);
        routePlanSearch();
        updateTakserLbs();
    }

    public void routePlanSearch() {
        // Coordinates are held as strings in the detail; a null or non-numeric value throws from
        // parseDouble.
        double lat_s = Double.parseDouble(data.getData().getFrom_latitude());
        double long_s = Double.parseDouble(data.getData().getFrom_longitude());
        double lat_e = Double.parseDouble(data.getData().getTo_latitude());
        double long_e = Double.parseDouble(data.getData().getTo_longitude());
        mBBTIRoutSearchBase.addMark(lat_s, long_s, R.drawable.map_icon_blue);
        mBBTIRoutSearchBase
                .addMark(lat_e, long_e, R.drawable.map_icon_deliver);
        // Drawing the route clears the map, so the tasker position is asked for again once it is in.
        mBBTIRoutSearchBase.startSearch(new RouteQuery(2, lat_s, long_s, lat_e,
                long_e, null), new IRoutSearchResult() {

            // Both outcomes request the tasker position, so a failed route search still shows it.
            @Override
            public void searchSuccess() {
                updateTakserLbs();
            }

            @Override
            public void searchError() {
                updateTakserLbs();
            }
        });

    }

    private void updateUI() {

        // Layout and progress come from the numeric state code, while reqSuccessListener decides
        // whether to call this from the state string. Integer.valueOf throws on a non-numeric
        // code.
        int state = Integer.valueOf(data.getData().getState_code());
        if (state == VxtOrderDetail.VXT_IN_FIGHT) {
            // 飞机票详情
            showFightDetail();
        } else {
            findViewById(R.id.l_map_detail).setVisibility(View.VISIBLE);
            findViewById(R.id.l_flight_detail).setVisibility(View.GONE);
            findViewById(R.id.tv_start).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_end).setVisibility(View.VISIBLE);
            tv_oreder_statue.setText(data.getData().getState_content()
                    .getTitle());
            isShowTasker = true;
            // Active delivery states keep the page open and only move the bar.
            if (state == VxtOrderDetail.VXT_TASKER_GET_GOODS
                    || state == VxtOrderDetail.VXT_TASKER_GOTO_SEND_STATION
                    || state == VxtOrderDetail.VXT_TASKER_GOTO_SEND_AIRPORT
                    || state == VxtOrderDetail.VXT_IN_FIGHT
                    || state == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_AIRPORT
                    || state == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_STATION
                    || state == VxtOrderDetail.VXT_TASKER_GOTO_DESTINATION
                    || state == VxtOrderDetail.VXT_USER_RECEIPT) {

                // Steps share values in pairs. For example, VXT_TASKER_GOTO_SEND_AIRPORT sets 35,
                // and the receipt-side airport and station steps both set 65.
                switch (state) {
                    case VxtOrderDetail.VXT_TASKER_GET_GOODS:
                        orderBar.setProgress(10);
                        break;
                    case VxtOrderDetail.VXT_TASKER_GOTO_SEND_STATION:
                        orderBar.setProgress(10);
                        break;
                    case VxtOrderDetail.VXT_TASKER_GOTO_SEND_AIRPORT:
                        orderBar.setProgress(35);
                        break;
                    case VxtOrderDetail.VXT_IN_FIGHT:
                        orderBar.setProgress(50);
                        break;
                    case VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_AIRPORT:
                        orderBar.setProgress(65);
                        break;
                    case VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_STATION:
                        orderBar.setProgress(65);
                        break;
                    case VxtOrderDetail.VXT_TASKER_GOTO_DESTINATION:
                        orderBar.setProgress(80);
                        break;
                    case VxtOrderDetail.VXT_USER_RECEIPT:
                        orderBar.setProgress(80);
                        break;
                    default:
                        break;
                }
            } else if (state == VxtOrderDetail.VXT_USER_CANCEL) {
                // A cancelled order closes the page and opens no other screen.
                this.finish();
            } else if (state == VxtOrderDetail.VXT_OVER
                    || state == VxtOrderDetail.VXT_USER_REVIEW
                    || state == VxtOrderDetail.VXT_TASKER_PASSWORD_RECEIPT) {

                // Finished and review states hand the current detail to
                // DocumentOrderDetailActivity and close this page.
                orderBar.setProgress(100);
                Intent intent = new Intent(this, DocumentOrderDetailActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
                this.finish();
            } else if (state == VxtOrderDetail.VXT_CS_JOIN
                    || state == VxtOrderDetail.VXT_CS_RESLOVE) {

                // Customer-service states also close the page.
                this.finish();
            }

            // Runs for every non-flight state, including those that just called finish, since
            // finish does not return from this method.
            updateTakserLbs();
        }

    }

    /**
     * Requests the tasker's position for this order. getTaskerLbsSuccessListener draws the answer,
     * and failures share reqErrorListener's toast.
     */
    private void updateTakserLbs() {
        if (isShowTasker) {
            KMApplication.getInstance().getTaskerLbs(
                    "DocumentmapLineActivity", mContext,
                    data.getData().getVxt_order_id(),
                    getTaskerLbsSuccessListener(), reqErrorListener());
        }
    }

    public Response.Listener<JSONObject> getTaskerLbsSuccessListener() {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    dialogDismiss();
                    // A non-zero error goes to ResponseErrorHandler with false as the third
                    // argument, whereas the order detail listener passes true.
                    if (response.getInt("error") != 0) {
                        ResponseErrorHandler.handleError(response,
                                DocumentmapLineActivity.this, false);
                    } else {
                        // Expects data.latitude and data.longitude as numbers; a missing key
                        // throws JSONException, which only dismisses the dialog and prints the
                        // trace.
                        JSONObject jsonObject = response.getJSONObject("data");
                        double lat = jsonObject.getDouble("latitude");
                        double lng = jsonObject.getDouble("longitude");
                        mBBTIRoutSearchBase.addMark(lat, lng, R.drawable.map_icon_position);
                    }

                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    public Response.Listener<JSONObject> reqSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dialogDismiss();
                    if (response.getInt("error") != 0) {
                        ResponseErrorHandler.handleError(response,
                                DocumentmapLineActivity.this, true);
                    } else {
                        // The parsed detail replaces data, so later clicks and the action bar use
                        // the fresh copy.
                        data = VxtOrderDetail.parse(response);
                        // Only a change of the state string triggers any screen work. For example,
                        // two reloads that both report the same state leave the page as it is.
                        if (!data.getData().getState()
                                .equals(order_statue)) {
                            order_statue = data.getData().getState();
                            if (data.getData().getState()
                                    .equals("user_receipt")) {
                                intent = new Intent(
                                        DocumentmapLineActivity.this,
                                        DocumentOrderDetailActivity.class);
                                intent.putExtra("data", data);
                                startActivity(intent);
                                finish();
                            } else {
                                updateUI();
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

    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Shared by the detail and tasker position requests; it dismisses any progress
                // dialog and shows the network error toast once.
                dialogDismiss();
                ToastUtils.showMessageOnce(DocumentmapLineActivity.this,
                        getString(R.string.network_error1));
            }
        };
    }

    private void dialogDismiss() {
        // Does nothing when no dialog exists or it is already hidden, so callers can run it before
        // showing every new dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void registerPushBroadcast() {
        if (isRegistered) {
            return;
        }
        // A failed registration is swallowed and isRegistered stays false, so the next onResume
        // tries again.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction("com.oblanix.user.UPDATE_SINGLE_ORDERINFO");
            registerReceiver(receive, intentFilter);
            isRegistered = true;
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_locate:
                locate();
                break;
            case R.id.btn_msg:
                // The tasker's Extcs1 value serves as the chat id; an empty one is only logged.
                String taskerId = data.getData().getTasker().getExtcs1();
                if (taskerId == null || taskerId.length() <= 0) {
                    Logger.logError("tasker id is null!");
                    break;
                }

                // If the IM kit is missing, its core login failed, or the helper reports a
                // disconnect, the page logs in through LoginInputView with the tasker id instead
                // of opening the chat.
                if (LoginHelper2.getInstance().getIMKit() == null
                        || LoginHelper2.getInstance().getIMKit().getIMCore()
                        .getLoginState() == YWLoginState.fail
                        || LoginHelper2.getInstance().getLoginState() == YWLoginState.disconnect) {
                    LoginInputView.loginIM(this, taskerId);
                    break;
                }
                intent = LoginHelper2.getInstance().getIMKit()
                        .getChattingActivityIntent(taskerId);

                startActivity(intent);
                break;
            case R.id.btn_call:
                // ACTION_VIEW on a tel: URI opens the dialer with the tasker's number filled in,
                // without placing the call.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                        + data.getData().getTasker().getPhone()));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActionBarItemClick(int position) {
        // The action bar opens the detail page with the current data and the isFromMap extra, and
        // keeps this page open.
        intent = new Intent(this, DocumentOrderDetailActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("isFromMap","isFromMap");
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBBTIRoutSearchBase.onPause();
    }

    @Override
    protected void onResume() {
        // Re-registers the receiver that onStop removed, and marks the page as shown so that
        // broadcasts are acted on again.
        registerPushBroadcast();
        isShow = true;
        if (!fristTime) {
            dialogDismiss();
            dialog = CustomProgress.show(DocumentmapLineActivity.this,
                    getString(R.string.loading), false, null);
            // The resume reload and the broadcast path share the same success handling.
            KMApplication.getInstance().vxtOrderDetail(
                    "DocumentmapLineActivity", mContext,
                    order_id, reqSuccessListener(),
                    reqErrorListener());
        }
        fristTime = false;
        super.onResume();
        mBBTIRoutSearchBase.onResume();
    }

    @Override
    protected void onDestroy() {
        // The dialog is cleared before the map is destroyed. Errors here are swallowed so the
        // request cancel and super.onDestroy still run.
        try {
            dialogDismiss();
            dialog = null;
            mBBTIRoutSearchBase.onDestroy();
        } catch (Exception e) {

        }

        // Cancels by the same tag string that is passed as the first argument to the KMApplication
        // requests and the poller.
        VolleyRequestUtil.cancelRequestsByTag("DocumentmapLineActivity");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mBBTIRoutSearchBase.onSaveInstanceState(outState);
    }

    /**
     * Single-shot location: the helper is created on demand, and the callback moves the camera to
     * the first fix, then stops and frees the helper.
     */
    private void locate() {
        if (mBBTLocation == null) {
            mBBTLocation = new LocationHelper(getApplicationContext());
        }
        // A new callback is built on each tap. If a helper from an earlier tap is still held, that
        // same object is started again with the new callback.
        mBBTLocationCallback = new BBTLocationCallback() {
            @Override
            public void onChange(String provider, double latitude,
                                 double longitude, float accuracy, String address) {
                if (mContext != null)
                    mBBTIRoutSearchBase.changeCamera(latitude, longitude);
                // 只定位一次，拿到结果后即停止并释放
                if (mBBTLocation != null) {
                    mBBTLocation.stopLocation();
                    mBBTLocation.release();
                    mBBTLocation = null;
                }

            }
        };

        mBBTLocation.startLocation(AppUtils.getCoordType(),
                2, 1000,
                mBBTLocationCallback);
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            unregisterReceiver(receive);
        } catch (Exception e) {

        }
        isRegistered = false;
        isShow = false;
        // A location request still running is stopped and released, so its callback cannot move
        // the camera after the page leaves the screen.
        if (mBBTLocation != null) {
            mBBTLocation.stopLocation();
            mBBTLocation.release();
            mBBTLocation = null;
        }
        super.onStop();
    }
}
