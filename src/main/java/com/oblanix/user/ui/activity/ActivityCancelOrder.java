/*
 * Order cancellation screen for the order id passed in the "order_id" extra. It loads the cancel
 * reasons, shows them as a single-choice list with the first one preselected, and on submit asks
 * the user to confirm using the chosen reason's popup text. After a successful cancel it marks the
 * order dirty and shows a notice dialog, and confirming that dialog finishes the screen. setDialog
 * serves both the confirm step (b true) and the notice step (b false).
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BeanCancelOrder;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.CancleAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.bbtim.testim.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:退单原因列表
 */
public class ActivityCancelOrder extends BaseSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ActivityCancelOrder";
    private InnerListView reasonList;
    private Button btn_sub;
    private Dialog dialog;
    private Context mContext;
    private List<BeanCancelOrder> listdata;
    private CancleAdapter adapter;
    private String order_id;
    /**
     * Index of the selected reason in listdata. It starts at 0 to match the first reason, which
     * parseListResponse preselects.
     */
    int curposition = 0;
    private DialogSure dialogSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarItemVisible(1);
        setActionBarTitle(getString(R.string.cancel_order));
        setContentView(R.layout.activity_cancle_order);
        order_id = getIntent().getStringExtra("order_id");
        mContext = this;
        initUI();
    }

    private void initUI() {
        // The spinner is shown before the reason request and is dismissed by whichever listener
        // handles the reply.
        dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
        listdata = new ArrayList<BeanCancelOrder>();
        adapter = new CancleAdapter(this);
        adapter.setLayoutInflater(getLayoutInflater());
        reasonList = (InnerListView) findViewById(R.id.reason_list);
        btn_sub = (Button) findViewById(R.id.btn_sub);
        reasonList.setAdapter(adapter);
        reasonList.setOnItemClickListener(this);
        btn_sub.setOnClickListener(this);
        KMApplication.getInstance().getCancelReason(TAG, mContext, order_id, reqListSuccessListener(), reqErrorListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sub:
                // curposition indexes listdata, so submitting does nothing until at least one
                // reason has loaded.
                if (listdata.size() > 0)
                    setDialog(true, getString(R.string.cancel), getString(R.string.ok), getString(R.string.cancel_order),
                            listdata.get(curposition).getPopup_content(), R.drawable.general_icon_popup_attention_red);
                break;
            default:
                break;
        }
    }

    /**
     * 设置订单提醒框
     */
    private void setDialog(final boolean b, String btn1, String btn2, String title, String content, int icon) {
        dialogSure = new DialogSure(ActivityCancelOrder.this);
        dialogSure.setContent(b, false, btn1, btn2, title, content, icon);
        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean sure) {
                // Worked through: the confirm dialog has b true, so OK sends the cancel. The
                // notice dialog after success has b false, so OK just finishes. A negative answer
                // does nothing in either case.
                if (sure && b) {
                    dialog = CustomProgress.show(ActivityCancelOrder.this, getString(R.string.loading), false, null);
                    // Only reasons flagged "1" send the text typed in the adapter. All other
                    // reasons send "".
                    if (listdata.get(curposition).getIs_inputtext().equals("1")) {
                        KMApplication.getInstance().cancelOrder(TAG, mContext, order_id, listdata.get(curposition).getCancelId(), adapter.getText(), reqSuccessListener(), reqErrorListener());
                    } else {
                        KMApplication.getInstance().cancelOrder(TAG, mContext, order_id, listdata.get(curposition).getCancelId(), "", reqSuccessListener(), reqErrorListener());
                    }
                } else if (sure) {
                    finish();
                }
            }
        });
        dialogSure.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the single selection mark. For example, a tap on row 2 while row 0 is selected
        // sets row 2, clears row 0 and updates curposition. Tapping the selected row changes
        // nothing, so one reason always stays selected.
        if (position != curposition) {
            listdata.get(position).setSelect(true);
            listdata.get(curposition).setSelect(false);
            adapter.update(listdata);
            adapter.notifyDataSetChanged();
            curposition = position;
        }
    }

    public Response.Listener<JSONObject> reqListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseListResponse(response);
            }

            public void parseListResponse(JSONObject response) {
                try {
                    System.out.println("数据：" + response.toString());
                    // getInt throws when "error" is missing. The catch then dismisses the spinner
                    // and the list stays empty.
                    int error = response.getInt("error");
                    // Dismissing before the branch clears the spinner for both success and
                    // server-side errors.
                    dialogDismiss();
                    if (error == 0) {
                        JSONArray dataArr = response.getJSONArray("data");
                        // Reasons are appended to listdata, so this parser expects to run once per
                        // screen, as it does from initUI.
                        for (int i = 0; i < dataArr.length(); i++) {
                            BeanCancelOrder bean_cancel = BeanCancelOrder.parse(dataArr.getJSONObject(i));
                            // Marks the first reason so the UI agrees with curposition 0.
                            if (i == 0)
                                bean_cancel.setSelect(true);
                            listdata.add(bean_cancel);
                        }
                        adapter.update(listdata);
                        adapter.notifyDataSetChanged();
                    } else {
                        ResponseErrorHandler.handleError(response, ActivityCancelOrder.this, true);
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * This callback method used once request completed successfully,
     * note that even the status code returned is failed but there is no network error
     * this callback method will be called, we need add more code to handle logic failed
     * which actual occur in server.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleCancelResponse(response);
            }

            public void handleCancelResponse(JSONObject response) {
                try {
                    int error = response.getInt("error");
                    dialogDismiss();
                    if (error == 0) {
                        //手动刷新主界面
                        KMApplication.getInstance().setOrderInfoDirty(order_id);
                        // Passing b false makes the notice's OK finish the screen instead of
                        // sending another cancel.
                        setDialog(false, getString(R.string.cancel), getString(R.string.ok),
                                "", listdata.get(curposition).getPopup_notice(), R.drawable.general_icon_popup_attention_blue);
                    } else {
                        ResponseErrorHandler.handleError(response, ActivityCancelOrder.this, true);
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
            public void onErrorResponse(VolleyError volleyError) {
                dialogDismiss();
                ToastUtils.showMessageOnce(ActivityCancelOrder.this, getString(R.string.network_error1));
            }
        };
    }

    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Cancels the reason and cancel requests still in flight under TAG so their listeners do
        // not run after the screen is gone.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroy();
    }
}
