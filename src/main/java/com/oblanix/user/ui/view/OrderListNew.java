/*
 * Shows the user's orders in three tabs (in progress, finished, cancelled) inside a
 * pull-to-refresh list. Each tab has its own list, page counter, has-more flag and stale flag,
 * indexed by tag minus one. reLoad builds the UI on its first call; later calls mark every tab
 * stale and refetch the current one. getData shows a progress dialog and sends a paged request:
 * its success listener merges the page into the tab's list and adapter, and its error listener
 * rolls back the page counter. Item clicks open detail screens, and long clicks on the finished
 * and cancelled tabs offer resubmit or delete, where a successful delete calls reLoad.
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
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.OrderInfoList;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.ActivityMapLine;
import com.oblanix.user.ui.activity.ActivityOrderDetail;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.NewSendActivity;
import com.oblanix.user.ui.activity.NewTakeActivity;
import com.oblanix.user.ui.adapter.OrderListAdapterNew;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListNew  extends FrameLayout implements View.OnClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Labels every orderList and delOrder request made here, so onDetachedFromWindow can cancel
     * them by the same tag.
     */
    private static final String TAG = "OrderListNew";
    private PullRefreshView l_refresh;
    private ListView l_orderList;
    private TextView btn_cancel,btn_finish,btn_ing;
    private View view;
    private DialogSure dialogSure;
    /**
     * In-progress, finished and cancelled orders, matching tags 1, 2 and 3; orderIng stays null
     * until initUI runs, which reLoad uses to decide between building and refreshing.
     */
    List<BuyOrderEntity> orderIng, orderFinish, orderCancel;
    FrameLayout v_nodata;
    private OrderListAdapterNew adapter;
    private Dialog dialog;
    /**
     * Current tab: 1 in progress, 2 finished, 3 cancelled; the arrays below are indexed with tag -
     * 1, so it must stay in 1..3.
     */
    int tag = 1;
    /**
     * Last page requested per tab; for example, two footer pulls on the finished tab move
     * curPage[1] from 1 to 2 and then to 3.
     */
    int[] curPage = { 1, 1, 1 };
    /**
     * Whether the last response for each tab reported a next page; swithtag uses it to restore the
     * footer when the user returns to a tab.
     */
    boolean[] curCanRefresh = { false, false, false };
    /**
     * Starts true so the first visit to each tab loads page 1; getData clears the tab's flag, and
     * reLoad sets all three again.
     */
    boolean[] needRefresh = { true, true, true };

    /**
     * None of the constructors build any content; the view stays empty until reLoad is called.
     */
    public OrderListNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrderListNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderListNew(Context context) {
        super(context);
    }

    /**
     * Builds the tab UI once: creates the three lists, inflates the layout, wires the buttons and
     * list listeners, selects the in-progress tab and starts loading its first page.
     */
    private void initUI() {
        orderIng = new ArrayList<BuyOrderEntity>();
        orderFinish = new ArrayList<BuyOrderEntity>();
        orderCancel = new ArrayList<BuyOrderEntity>();
        adapter = new OrderListAdapterNew(getContext());
        // Inflated without a parent; the last step of initUI attaches it as this layout's child.
        view = LayoutInflater.from(getContext()).inflate(
                R.layout.new_orderlist_view, null);
        v_nodata = (FrameLayout) view.findViewById(R.id.v_nodata);
        btn_ing = (TextView) view.findViewById(R.id.btn_ing);
        btn_finish = (TextView) view.findViewById(R.id.btn_finish);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        l_orderList = (ListView) view.findViewById(R.id.order_list);
        // Must run after inflation, because setRefresh looks up the refresh view inside the
        // inflated layout.
        setRefresh();
        btn_ing.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ing.setSelected(true);
        l_orderList.setAdapter(adapter);
        // The adapter's mode argument is tag - 1 (0, 1, 2); onItemClick reads it back through
        // getOrderStatue to pick the detail screen.
        adapter.update(orderIng, 0);
        l_orderList.setOnItemClickListener(this);
        l_orderList.setOnItemLongClickListener(this);
        getData(1, 1);
        addView(view);
    }

    /**
     * The first call builds the UI and loads page 1 of tab 1. Later calls reset every page counter
     * and stale flag, so the other tabs refetch page 1 when next shown, and reload page 1 of the
     * current tab right away.
     */
    public void reLoad() {
        if (orderIng == null) {
            initUI();
        } else {
            needRefresh[0] = true;
            needRefresh[1] = true;
            needRefresh[2] = true;
            curPage[0] = 1;
            curPage[1] = 1;
            curPage[2] = 1;
            getData(tag, 1);
        }
    }

    /**
     * Pulling down resets the current tab's page to 1 and reloads it; pulling up requests the page
     * after the last one requested for that tab.
     */
    private void setRefresh() {
        l_refresh = (PullRefreshView) view.findViewById(R.id.l_refresh);
        l_refresh
        .setOnHeaderRefreshListener(new PullRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullRefreshView view) {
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

        l_refresh
        .setOnFooterRefreshListener(new PullRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullRefreshView view) {
                switch (tag) {
                    case 1:
                        // The page counter is advanced before the request and rolled back if
                        // the request fails.
                        getData(tag, ++curPage[0]);
                        break;
                    case 2:
                        getData(tag, ++curPage[1]);
                        break;
                    case 3:
                        getData(tag, ++curPage[2]);
                        break;
                }
            }
        });
        // Only closes whichever header or footer spinner is showing; it sends no new request.
        l_refresh.setErroReLoadListener(new PullRefreshView.ErroReLoadListener() {

            @Override
            public void onErroReLoadListener() {
                if (true == l_refresh.getFooterViewIsVisble()) {
                    l_refresh.onFooterRefreshComplete();
                }
                if (true == l_refresh.getHeaderViewIsVisble()) {
                    l_refresh.onHeaderRefreshComplete();
                }
            }
        });
    }

    /**
     * listTag must be 1..3 and page at least 1. Any earlier progress dialog is dismissed before
     * the field is overwritten, so only one dialog is tracked. The tab is marked fresh and the
     * no-data view is hidden while loading.
     */
    private void getData(final int listTag, final int page) {
        dismissDialog();
        needRefresh[listTag - 1] = false;
        dialog = CustomProgress.show(getContext(), getContext().getString(R.string.loading),
                false, null);
        v_nodata.setVisibility(View.GONE);
        // The shared error handling is wrapped so the page counter can be rolled back first.
        final Response.ErrorListener errorListener = updateErrorListener();
        Response.ErrorListener pageErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // a failed later page is requested again on the next footer pull
                if (page > 1 && curPage[listTag - 1] == page) {
                    curPage[listTag - 1] = page - 1;
                }
                errorListener.onErrorResponse(error);
            }
        };
        // Tab 1 passes the fixed status argument "6", while tabs 2 and 3 pass their own tag; both
        // ask for pages of "10" orders.
        if (listTag == 1) {
            KMApplication.getInstance().orderList(TAG,getContext(), page + "",
                    "10", "6",
                    KMApplication.getInstance().getToken(),
                    updateSuccessListener(listTag, page), pageErrorListener);
        } else {
            KMApplication.getInstance().orderList(TAG,getContext(), page + "",
                    "10", listTag + "",
                    KMApplication.getInstance().getToken(),
                    updateSuccessListener(listTag, page), pageErrorListener);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Captures the tab and page of the request, so the response is merged into the list that was
     * asked for and page 1 can replace rather than append.
     */
    public Response.Listener<JSONObject> updateSuccessListener(final int listTag,
                                                      final int page) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
            }

            public void parseResponse(JSONObject response) {
                dismissDialog();
                // The dialog is dismissed and the refresh container shown before parsing. A null
                // response stops here, and its spinners are not completed.
                l_refresh.setVisibility(View.VISIBLE);
                try {
                    if (response != null) {
                        // An error value of 0 means success; any other value goes to
                        // ResponseErrorHandler, and the lists stay as they were.
                        if (response.getInt("error") == 0) {
                            OrderInfoList item = null;
                            if (listTag == 1) {
                                // For tab 1 the count below runs over the application's order map,
                                // not over this page's list.
                                item = OrderInfoList.parse(response, true);
                                Collection<BuyOrderEntity> ordercontent = KMApplication
                                        .getInstance().getOrderListInfo().values();
                                // count in-progress orders that wait for a user action
                                int ingOrderCount = 0;
                                for (BuyOrderEntity buyOrderEntity : ordercontent) {

                                    // Each order whose next state is one of these four names is
                                    // counted, compared without regard to case.
                                    if ((buyOrderEntity.getStateContent().getNextState()
                                                    .equalsIgnoreCase("common_user_review"))
                                            || (buyOrderEntity.getStateContent().getNextState()
                                                    .equalsIgnoreCase("buy_user_confirm_price"))
                                            || (buyOrderEntity.getStateContent().getNextState()
                                                    .equalsIgnoreCase("buy_user_pay_items_price"))
                                            || (buyOrderEntity.getStateContent().getNextState()
                                                    .equalsIgnoreCase("send_user_confirm_goods"))) {
                                        ingOrderCount++;
                                    }
                                }
                                // The count is stored under ingOrderCount and the
                                // UPDATE_ORDER_INFO action is broadcast; only tab 1 responses do
                                // this.
                                KMApplication.getInstance().getSharedPreferences()
                                        .setInt("ingOrderCount", ingOrderCount);
                                Intent intent = new Intent(
                                        "com.oblanix.user.UPDATE_ORDER_INFO");
                                getContext().sendBroadcast(intent);
                            } else {
                                item = OrderInfoList.parse(response);
                            }
                            List<BuyOrderEntity> curOrderList = item
                                    .getOrderInfoList();
                            // An empty first page clears the cached list, hides the list and shows
                            // the no-data view; an empty later page only ends paging for that tab.
                            if (curOrderList.size() > 0) {
                                // Page 1 replaces the tab's list and later pages append. For
                                // example, a finished tab with a 10-order page 1 and a 4-order
                                // page 2 ends with 14 orders.
                                switch (listTag) {
                                    case 1:
                                        if (page == 1) {
                                            orderIng.clear();
                                        }
                                        orderIng.addAll(curOrderList);
                                        adapter.update(orderIng, 0);
                                        break;
                                    case 2:
                                        if (page == 1) {
                                            orderFinish.clear();
                                        }
                                        orderFinish.addAll(curOrderList);
                                        adapter.update(orderFinish, 1);
                                        break;
                                    case 3:
                                        if (page == 1) {
                                            orderCancel.clear();
                                        }
                                        orderCancel.addAll(curOrderList);
                                        adapter.update(orderCancel, 2);
                                        break;
                                }
                                l_orderList.setVisibility(View.VISIBLE);
                                // hasNextPage decides both the footer's visibility and the
                                // remembered has-more flag for this tab.
                                if (item.hasNextPage()) {
                                    curCanRefresh[listTag - 1] = true;
                                    l_refresh.setFooterVisibleDo(true);
                                } else {
                                    curCanRefresh[listTag - 1] = false;
                                    l_refresh.setFooterVisibleDo(false);
                                }
                            } else if (page == 1) {
                                switch (listTag) {
                                    case 1:
                                        orderIng.clear();
                                        adapter.update(orderIng, 0);
                                        break;
                                    case 2:
                                        orderFinish.clear();
                                        adapter.update(orderFinish, 1);
                                        break;
                                    case 3:
                                        orderCancel.clear();
                                        adapter.update(orderCancel, 2);
                                        break;
                                }
                                curCanRefresh[listTag - 1] = false;
                                l_refresh.setFooterVisibleDo(false);
                                l_orderList.setVisibility(View.GONE);
                                v_nodata.setVisibility(View.VISIBLE);
                            } else {
                                curCanRefresh[listTag - 1] = false;
                                l_refresh.setFooterVisibleDo(false);
                            }

                        } else {
                            ResponseErrorHandler.handleError(response,
                                    getContext(), false);
                        }
                        // Open spinners are closed after both successful and server-error
                        // responses, and the load-error state is cleared.
                        if (true == l_refresh.getFooterViewIsVisble()) {
                            l_refresh.onFooterRefreshComplete();
                        }
                        if (true == l_refresh.getHeaderViewIsVisble()) {
                            l_refresh.onHeaderRefreshComplete();
                        }
                        l_refresh.setLoadErro(false);
                    }
                } catch (JSONException e) {
                    // A missing or mistyped JSON field marks the refresh view as in load error.
                    l_refresh.setLoadErro(true);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles a transport failure: closes the progress dialog, shows the network error toast once
     * and marks the refresh view as in load error; the rollback wrapper in getData runs before
     * this.
     */
    public Response.ErrorListener updateErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                ToastUtils.showMessageOnce(getContext(), getContext()
                        .getString(R.string.network_error1));
                l_refresh.setLoadErro(true);
            }
        };
    }

    @Override
    public void onClick(View view) {
            // The no-data view is hidden first; swithtag shows it again only if a fresh page-1
            // load comes back empty.
            v_nodata.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.btn_cancel:
                swithtag(3);
                break;
            case R.id.btn_ing:
                swithtag(1);
                break;
            case R.id.btn_finish:
                swithtag(2);
                break;
            default:
                break;
        }
    }

    /**
     * tag is set first, so getData and the pull listeners act on the new tab. A stale tab, or one
     * whose list is empty, loads page 1; otherwise the cached list is shown without a request.
     * Example: the finished tab holds 20 orders from two pages; switching away and back without
     * reLoad shows those 20 with no network call.
     */
    private void swithtag(int i) {
        tag = i;
        switch (i) {
            case 1:
                btn_ing.setSelected(true);
                btn_finish.setSelected(false);
                btn_cancel.setSelected(false);
                // The footer is restored from the has-more flag stored by the last response for
                // this tab.
                if (curCanRefresh[0]) {
                    l_refresh.setFooterVisibleDo(true);
                } else {
                    l_refresh.setFooterVisibleDo(false);
                }
                if (needRefresh[0]) {
                    getData(tag, 1);
                    curPage[0] = 1;
                } else {
                    // An empty cached list always triggers a fetch, so a tab whose first page came
                    // back empty is requested again each time it is selected.
                    if (orderIng.size() == 0) {
                        getData(tag, 1);
                    } else {
                        adapter.update(orderIng, 0);
                        l_orderList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                btn_ing.setSelected(false);
                btn_finish.setSelected(true);
                btn_cancel.setSelected(false);
                if (curCanRefresh[1]) {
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
                        adapter.update(orderFinish, 1);
                        l_orderList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                btn_ing.setSelected(false);
                btn_finish.setSelected(false);
                btn_cancel.setSelected(true);
                if (curCanRefresh[2]) {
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
                        adapter.update(orderCancel, 2);
                        l_orderList.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Orders with type id "5" open AssitDetailActivity with the whole entity. Other orders use the
     * adapter's mode: in-progress ones open ActivityOrderDetail or ActivityMapLine depending on
     * isBeforeDistribute and pass only the order id, while finished and cancelled ones pass the
     * whole entity under "orderInfo".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemclickView,
                            int position, long id) {
        BuyOrderEntity orderInfo = adapter.getItem(position);
        if(orderInfo.getType_id().equals("5")){
            Intent intent = new Intent(getContext(), AssitDetailActivity.class);
            intent.putExtra("orderInfo", orderInfo);
            getContext().startActivity(intent);
        }else{
            switch (adapter.getOrderStatue()) {
                case 0:// 进行中
                    Intent intent = null;
                    if(orderInfo.isBeforeDistribute()){
                        intent = new Intent(getContext(), ActivityOrderDetail.class);
                        intent.putExtra("data", orderInfo.getOrder_id());
                    }else{
                        intent = new Intent(getContext(), ActivityMapLine.class);
                    }
                    intent.putExtra("data", orderInfo.getOrder_id());
                    getContext().startActivity(intent);

                    break;
                case 1:// 已完成
                    intent = new Intent(getContext(), ActivityOrderDetail.class);
                    intent.putExtra("orderInfo", orderInfo);
                    getContext().startActivity(intent);
                    break;
                case 2:// 已取消
                    intent = new Intent(getContext(), ActivityOrderDetail.class);
                    intent.putExtra("orderInfo", orderInfo);
                    getContext().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the finished and cancelled tabs react. The confirm dialog is created once and reused,
     * and its callback is replaced on every long press. Returning true consumes the long press, so
     * no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        if (tag != 1) {
            if (dialogSure == null) {
                dialogSure = new DialogSure(getContext());
            }
            dialogSure
                    .setContent(true, getContext().getString(R.string.delete_order),
                            getContext().getString(R.string.resubmit_order),
                            getContext().getString(R.string.select_handle),
                            getContext().getString(R.string.delete_or_resubmit),
                            R.drawable.general_icon_popup_attention_blue);
            dialogSure.setCallback(new DialogSure.SureCallBack() {
                @Override
                public void dialogCall(boolean b) {
                    // The order is read from the adapter when the user answers, using the pressed
                    // position.
                    final BuyOrderEntity data = adapter
                            .getItem(position);
                    // A true answer resubmits the order by opening its creation screen; a false
                    // answer deletes it on the server.
                    if (b) {
                        Class<?> toActivity = null;
                        // getType_id must hold an integer string, or parseInt throws. Type 1 is
                        // blocked when merchant_id is not "0", types 2 and 4 map to their screens,
                        // type 5 shows a notice only, and any other type opens nothing.
                        switch (Integer.parseInt(data.getType_id())) {
                            case 1:
                                if (!data.getMerchant_id().equals("0")) {
                                    showErrorDialog(
                                            getContext(),getContext().getString(R.string.please_reelect_goods));
                                    return;
                                }
                                toActivity = NewBuyActivity.class;
                                break;
                            case 2:
                                toActivity = NewTakeActivity.class;

                                break;
                            case 4:

                                toActivity = NewSendActivity.class;
                                break;
                            case 5:
                                // Replaces the shared dialogSure field with a notice dialog whose
                                // callback does nothing, so the next long press configures this
                                // new instance.
                                dialogSure = new DialogSure(getContext());
                                dialogSure.setContent(false, false, getContext().getString(R.string.delete_order),
                                        getContext().getString(R.string.i_know),
                                        getContext().getString(R.string.resubmit_order),
                                        getContext().getString(R.string.please_contact_assistant),
                                        R.drawable.general_icon_popup_attention_blue);
                                dialogSure.setCallback(new DialogSure.SureCallBack() {
                                    @Override
                                    public void dialogCall(boolean b) {
                                    }
                                });
                                dialogSure.show();
                                return;
                        }
                        if (toActivity != null) {
                            Intent intent = new Intent(getContext(),
                                    toActivity);
                            intent.putExtra("data", data);
                            getContext().startActivity(intent);
                        }
                    } else {
                        // The progress dialog is kept in the shared field, so the delete listeners
                        // and a later getData can dismiss it.
                        dialog = CustomProgress.show(getContext(),
                                getContext().getString(R.string.loading), false, null);
                        KMApplication.getInstance().delOrder(TAG,getContext(),
                                data.getOrder_id(), reqSuccessListener(), reqErrorListener());
                    }

                }
            });
            dialogSure.show();
        }
        return true;
    }
    /**
     * Builds a new single-button notice dialog on every call; its callback ignores the answer.
     */
    private void showErrorDialog(Context context, String s) {
        DialogSure dialogSure = new DialogSure(context);
        dialogSure.setContent(false, false, "",
                context.getResources().getString(R.string.i_know),
                context.getResources().getString(R.string.notice), s,
                R.drawable.general_icon_popup_attention_blue);
        dialogSure.setCallback(new DialogSure.SureCallBack() {

            @Override
            public void dialogCall(boolean b) {
            }

        });
        dialogSure.show();
    }

    /**
     * A successful delete calls reLoad, which marks every tab stale and refetches page 1 of the
     * current tab so the deleted order disappears. A server error goes to ResponseErrorHandler
     * with its flag set to true.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
            }

            public void parseResponse(JSONObject response) {
                try {
                    dismissDialog();
                    if (response.getInt("error") != 0) {
                        ResponseErrorHandler.handleError(response,
                                getContext(), true);
                    } else {
                        reLoad();
                    }
                } catch (JSONException e) {
                    dismissDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A failed delete only closes the progress dialog and shows the network error toast; the lists
     * are left untouched.
     */
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                ToastUtils.showMessageOnce(getContext(),
                        getResources().getString(R.string.network_error1));
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the requests tagged TAG and closes any open dialog before the view leaves the
        // window.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        dismissDialog();
        super.onDetachedFromWindow();
    }
}
