/*
 * Shows a paged, pull-to-refresh order list with three tabs, numbered 1 to 3 and bound to btn_ing,
 * btn_finish and btn_cancel, each keeping its own cached list, page counter, next-page flag and
 * stale flag. reLoad is the entry point: its first call builds the UI and loads tab 1, and later
 * calls mark all tabs stale and reload the current one. getData requests one page of ten, and its
 * success listener merges the page into that tab's list and updates the shared adapter and footer.
 * Tapping an item opens a screen chosen by its state code; long-pressing on tabs 2 or 3 offers
 * deletion, after which the list reloads.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.Entity.VxtOrderDetail_Data;
import com.oblanix.user.network.Entity.VxtOrderList;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.ActivityVxtReview;
import com.oblanix.user.ui.activity.DocumentOrderDetailActivity;
import com.oblanix.user.ui.activity.DocumentmapLineActivity;
import com.oblanix.user.ui.adapter.DocumentOrderListAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代送订单列表容器
 */
public class VxtOrderListNew extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Every request here is sent under this tag, so onDetachedFromWindow can cancel them all
     * together.
     */
    private static final String TAG = "VxtOrderListNew";

    private ListView l_orderList;
    private TextView btn_ing, btn_finish, btn_cancel;
    private Dialog dialog;
    private PullRefreshView l_refresh;

    FrameLayout v_nodata;
    List<VxtOrderDetail_Data> orderIng, orderFinish, orderCancel;
    private View view;
    private DocumentOrderListAdapter adapter;
    public boolean isLoad = false;
    /**
     * Current tab, 1 to 3; the per-tab arrays below are indexed by tag - 1.
     */
    int tag = 1;
    /**
     * These hold, per tab, the last page loaded, whether the server reported a next page, and
     * whether the cached list is stale.
     */
    int[] curPage = {1, 1, 1};
    boolean[] curCanRefresh = {false, false, false};
    boolean[] needRefresh = {true, true, true};
    private DialogSure dialogSure;

    public VxtOrderListNew(Context context) {
        super(context);
    }

    public VxtOrderListNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VxtOrderListNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reached only from reLoad's first call. The three lists must exist before the adapter is
     * given orderIng, and setRefresh needs the inflated view, so the order of these steps matters.
     */
    private void initUI() {
        this.isLoad = true;
        orderIng = new ArrayList<VxtOrderDetail_Data>();
        orderFinish = new ArrayList<VxtOrderDetail_Data>();
        orderCancel = new ArrayList<VxtOrderDetail_Data>();
        adapter = new DocumentOrderListAdapter(this.getContext());
        view = LayoutInflater.from(getContext()).inflate(R.layout.new_orderlist_view, null);
        v_nodata = (FrameLayout) view.findViewById(R.id.v_nodata);
        btn_ing = (TextView) view.findViewById(R.id.btn_ing);
        btn_finish = (TextView) view.findViewById(R.id.btn_finish);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        l_orderList = (ListView) view.findViewById(R.id.order_list);
        setRefresh();
        btn_ing.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ing.setSelected(true);
        l_orderList.setAdapter(adapter);
        // One adapter serves all tabs; switching tabs or receiving a page changes which list it
        // shows.
        adapter.update(orderIng);
        l_orderList.setOnItemClickListener(this);
        l_orderList.setOnItemLongClickListener(this);
        getData(1, 1);
        this.addView(view);
    }

    public void reLoad() {
        // A null orderIng means initUI has not run yet. After that, every tab is marked stale so
        // switching to it refetches page 1, while the current tab restarts at page 1 at once.
        if (orderIng == null) {
            this.initUI();
        } else {
            needRefresh[0] = true;
            needRefresh[1] = true;
            needRefresh[2] = true;
            curPage[tag - 1] = 1;
            getData(tag, 1);
        }
    }

    private void setRefresh() {
        l_refresh = (PullRefreshView) view.findViewById(R.id.l_refresh);
        l_refresh.setOnHeaderRefreshListener(new PullRefreshView.OnHeaderRefreshListener() {
            public void onHeaderRefresh(PullRefreshView view) {
                // Pulling down reloads page 1 of the current tab, resetting that tab's page
                // counter first.
                switch (tag) {
                    case 1:
                        curPage[0] = 1;
                        getData(tag, 1);
                        break;
                    case 2:
                        curPage[1] = 1;
                        getData(tag, 1);
                        break;
                    case 3:
                        curPage[2] = 1;
                        getData(tag, 1);
                        break;
                }
            }
        });
        l_refresh.setOnFooterRefreshListener(new PullRefreshView.OnFooterRefreshListener() {
            public void onFooterRefresh(PullRefreshView view) {
                switch (tag) {
                    case 1:
                        // The next page is requested; the counter advances when that page arrives.
                        getData(tag, curPage[0] + 1);
                        break;
                    case 2:
                        getData(tag, curPage[1] + 1);
                        break;
                    case 3:
                        getData(tag, curPage[2] + 1);
                        break;
                }
            }
        });
        l_refresh.setErroReLoadListener(new PullRefreshView.ErroReLoadListener() {

            @Override
            public void onErroReLoadListener() {
                // On retry after a failed load, this only ends whichever header or footer refresh
                // is still showing; it does not request data.
                if (l_refresh.getFooterViewIsVisble() == true)
                    l_refresh.onFooterRefreshComplete();
                if (l_refresh.getHeaderViewIsVisble() == true)
                    l_refresh.onHeaderRefreshComplete();
            }
        });
    }

    private void getData(int type, int curInt) {
        // Any open dialog is closed first so only one progress dialog is tracked. The tab is
        // marked fresh when the request is sent, not when it succeeds, so after a failure a tab
        // switch refetches only if that tab's list is empty. Page size is fixed at "10".
        dismissDialog();
        needRefresh[type - 1] = false;
        dialog = CustomProgress.show(getContext(), getContext().getString(R.string.loading), false, null);
        v_nodata.setVisibility(View.GONE);
        KMApplication.getInstance().vxtOrderList(TAG, getContext(), curInt + "", "10", type + "", updateSuccessListener(type, curInt), updateErrorListener());
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * listType and curInt are captured per request, so the page is applied to the tab it was
     * requested for, and the adapter is switched to that tab's list even if another tab is
     * selected by then.
     */
    public Response.Listener<JSONObject> updateSuccessListener(final int listType, final int curInt) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleOrderList(response);
            }

            public void handleOrderList(JSONObject data) {
                dismissDialog();
                l_refresh.setVisibility(View.VISIBLE);
                try {
                    // A null response only closes the dialog and shows the refresh view; refresh
                    // animations and the load-error state are left as they were.
                    if (data != null) {
                        if (data.getInt("error") == 0) {
                            VxtOrderList result = VxtOrderList.parse(data);
                            List<VxtOrderDetail_Data> list = result.getOrderInfoList();
                            // An empty first page hides the list and shows the no-data view, and
                            // the stored list is left as it was.
                            if (list.size() > 0) {
                                switch (listType) {
                                    case 1:
                                        // Page 1 replaces the stored list and later pages append;
                                        // a pull-up on tab 2 with curPage[1] at 3 appends page 4
                                        // and then sets curPage[1] to 4.
                                        if (curInt == 1) {
                                            orderIng.clear();
                                        }
                                        orderIng.addAll(list);
                                        adapter.update(orderIng);
                                        break;
                                    case 2:
                                        if (curInt == 1) {
                                            orderFinish.clear();
                                        }
                                        orderFinish.addAll(list);
                                        adapter.update(orderFinish);
                                        break;
                                    case 3:
                                        if (curInt == 1) {
                                            orderCancel.clear();
                                        }
                                        orderCancel.addAll(list);
                                        adapter.update(orderCancel);
                                        break;
                                }
                                // The counter advances only when a non-empty page arrives, so an
                                // empty later page leaves it unchanged and the next pull-up asks
                                // for the same page again.
                                curPage[listType - 1] = curInt;
                                l_orderList.setVisibility(View.VISIBLE);
                                // The next-page flag shows or hides the footer now and is kept so
                                // onClick can restore the footer when the user returns to this
                                // tab.
                                if (result.hasNextPage() == true) {
                                    curCanRefresh[listType - 1] = true;
                                    l_refresh.setFooterVisible(true);
                                } else {
                                    curCanRefresh[listType - 1] = false;
                                    l_refresh.setFooterVisible(false);
                                }

                            } else if (curInt == 1) {
                                l_orderList.setVisibility(View.GONE);
                                v_nodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A nonzero error code goes to ResponseErrorHandler; the lists and
                            // counters stay unchanged.
                            ResponseErrorHandler.handleError(data, getContext(), false);
                        }
                        // Runs after both success and a server error, ending whichever refresh
                        // animation is visible and clearing the load-error state.
                        if (l_refresh.getFooterViewIsVisble() == true)
                            l_refresh.onFooterRefreshComplete();
                        if (l_refresh.getHeaderViewIsVisble() == true)
                            l_refresh.onHeaderRefreshComplete();
                        l_refresh.setLoadErro(false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON sets the load-error state instead of completing the refresh.
                    l_refresh.setLoadErro(true);
                    e.printStackTrace();
                }
            }
        };
    }

    public Response.ErrorListener updateErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures close the dialog, show the message once and set the load-error
                // state; no list or counter changes.
                dismissDialog();
                ToastUtils.showMessageOnce(getContext(), getContext().getString(R.string.network_error1));
                l_refresh.setLoadErro(true);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The three cases differ only in the tag value, the button states and which list and array
        // slot they use.
        v_nodata.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.btn_ing:
                tag = 1;
                btn_ing.setSelected(true);
                btn_finish.setSelected(false);
                btn_cancel.setSelected(false);
                // The footer is restored from this tab's last hasNextPage result.
                if (curCanRefresh[0] == true) {
                    l_refresh.setFooterVisibleDo(true);
                } else {
                    l_refresh.setFooterVisibleDo(false);
                }
                // A stale tab refetches page 1; a fresh tab reuses its cached list, or requests
                // page 1 again if that list is empty. curPage is reset after sending, and the
                // response sets it again when it arrives.
                if (needRefresh[0]) {
                    getData(tag, 1);
                    curPage[0] = 1;
                } else {
                    if (orderIng.size() == 0) {
                        getData(tag, 1);
                    } else {
                        adapter.update(orderIng);
                        l_orderList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_finish:
                tag = 2;
                btn_ing.setSelected(false);
                btn_finish.setSelected(true);
                btn_cancel.setSelected(false);
                if (curCanRefresh[1] == true) {
                    l_refresh.setFooterVisibleDo(true);
                } else {
                    l_refresh.setFooterVisibleDo(false);
                }
                if (needRefresh[1]) {
                    getData(tag, 1);
                    curPage[1] = 1;
                } else {
                    if (orderFinish.size() == 0) {
                        getData(tag, 1);
                    } else {
                        adapter.update(orderFinish);
                        l_orderList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_cancel:
                tag = 3;
                btn_ing.setSelected(false);
                btn_finish.setSelected(false);
                btn_cancel.setSelected(true);
                if (curCanRefresh[2] == true) {
                    l_refresh.setFooterVisibleDo(true);
                } else {
                    l_refresh.setFooterVisibleDo(false);
                }
                if (needRefresh[2]) {
                    getData(tag, 1);
                    curPage[2] = 1;
                } else {
                    tag = 3;
                    if (orderCancel.size() == 0) {
                        getData(tag, 1);
                    } else {
                        adapter.update(orderCancel);
                        l_orderList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The state code is held as a string, so Integer.valueOf throws NumberFormatException if
        // it is not numeric.
        int state_code = Integer.valueOf(adapter.getItem(position).getState_code());
        // Choose the target screen by the order's state code
        Intent intent;
        // Eight tracking states open DocumentmapLineActivity, VXT_USER_RECEIPT and
        // VXT_TASKER_PASSWORD_RECEIPT open ActivityVxtReview, and every other state opens
        // DocumentOrderDetailActivity.
        if (state_code == VxtOrderDetail.VXT_USER_PAY_SERVICE_PRICE || state_code == VxtOrderDetail.VXT_TASKER_GET_GOODS || state_code == VxtOrderDetail.VXT_TASKER_GOTO_SEND_STATION || state_code == VxtOrderDetail.VXT_TASKER_GOTO_SEND_AIRPORT || state_code == VxtOrderDetail.VXT_IN_FIGHT || state_code == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_AIRPORT || state_code == VxtOrderDetail.VXT_TASKER_GOTO_RECEIPT_STATION || state_code == VxtOrderDetail.VXT_TASKER_GOTO_DESTINATION) {
            intent = new Intent(getContext(), DocumentmapLineActivity.class);
        } else if (state_code == VxtOrderDetail.VXT_USER_RECEIPT || state_code == VxtOrderDetail.VXT_TASKER_PASSWORD_RECEIPT) {
            intent = new Intent(getContext(), ActivityVxtReview.class);
        } else {
            intent = new Intent(getContext(), DocumentOrderDetailActivity.class);
        }
        // The row's data is wrapped in a new VxtOrderDetail and passed under the key "data".
        VxtOrderDetail vxtOrderDetail = new VxtOrderDetail();
        vxtOrderDetail.setData(adapter.getItem(position));
        intent.putExtra("data", vxtOrderDetail);
        getContext().startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Deletion is offered only on tabs 2 and 3; on tab 1 the long press is still consumed
        // without a dialog.
        if (tag != 1) {
            if (dialogSure == null) {
                // The confirm dialog is created once and reused; its content and callback are set
                // again on every long press.
                dialogSure = new DialogSure(getContext());
            }
            dialogSure.setContent(true, getContext().getString(R.string.cancel), getContext().getString(R.string.delete_order), getContext().getString(R.string.select_handle), getContext().getString(R.string.delete_or_resubmit), R.drawable.general_icon_popup_attention_blue);
            dialogSure.setCallback(new DialogSure.SureCallBack() {

                @Override
                public void dialogCall(boolean isSure) {
                    if (isSure == true) {
                        // The item is read when the user confirms, by the captured position, from
                        // whichever list the adapter holds at that moment.
                        VxtOrderDetail_Data item = adapter.getItem(position);
                        dialog = CustomProgress.show(getContext(), getContext().getString(R.string.loading), false, null);
                        // The delete request uses the same tag as list requests, so it is also
                        // cancelled on detach.
                        KMApplication.getInstance().delOrder(TAG, getContext(), item.getVxt_order_id(), reqSuccessListener(), reqErrorListener());
                    }
                }
            });
            dialogSure.show();
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleDeleteResult(response);
            }

            // A successful delete calls reLoad, which marks every tab stale and refetches page 1
            // of the current tab; a server error goes to ResponseErrorHandler with true, unlike
            // the list listener, which passes false.
            public void handleDeleteResult(JSONObject data) {
                try {
                    dismissDialog();
                    if (data.getInt("error") != 0)
                        ResponseErrorHandler.handleError(data, getContext(), true);
                    else
                        reLoad();
                } catch (JSONException e) {
                    dismissDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the list error listener, this leaves the refresh view's load-error state
                // alone.
                dismissDialog();
                ToastUtils.showMessageOnce(getContext(), getResources().getString(R.string.network_error1));
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        // TAG is shared by every instance of this view, so this cancels any request sent under it,
        // then closes any open progress dialog before the view detaches.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        dismissDialog();
        super.onDetachedFromWindow();
    }
}
