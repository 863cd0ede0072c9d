/*
 * Runs a multi-step delivery order inside one activity by stacking page views in a
 * MyDefineFrameLayout: an address page, a details page, an optional login page, an order preview,
 * and a page shown once the order is placed. Each page's listener builds the next view and pushes
 * it. Back and action bar navigation either pop the top page or, when only one page is left, show
 * a confirm dialog chosen by the isOrder, ispay and isDetail flags. onActivityResult sends
 * contact, coupon, map-address and camera or gallery results back to the page objects. Those
 * objects are kept in fields when each page is built, so later callbacks can reach them.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.CameraHelper;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.AppGlobalConfig;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.GetPoiInfo;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.BuyCommonView;
import com.oblanix.user.ui.view.CountView;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;
import com.oblanix.user.ui.view.OrderDetailView;
import com.oblanix.user.ui.view.SendCommonNext;
import com.oblanix.user.ui.view.SendCommonView;
import com.oblanix.user.ui.view.SendOrderPreview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySend extends BaseSubActivity {

    /**
     * Container for the stacked pages; its child count decides whether back pops a page or asks
     * about leaving.
     */
    private MyDefineFrameLayout l_detail;

    private SendCommonView commonView;

    private SendCommonNext commonNext;

    private SendOrderPreview previewView;

    private LoginView loginView;

    private CountView countView;

    private OrderDetailView detailView;

    private DialogSure dialogSure;

    /**
     * When true, one-page back and home presses pop instead of prompting, and the action bar item
     * finishes directly.
     */
    boolean isOrder = false;

    /**
     * Set once the preview confirms the order; from then on, leaving from a single page asks about
     * the placed order from countView.
     */
    boolean ispay = false;

    /**
     * When true, leaving from a single page finishes without a dialog.
     */
    boolean isDetail = false;

    /**
     * Full path of the chosen image, kept so the upload success listener can show it next to the
     * uploaded thumbnail.
     */
    String path;
    String thumb_path;

    /**
     * Loading dialog shown during order cancel and image upload; dialogDismiss closes it.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.service_name_deliver));
        setContentView(R.layout.activity_take);

        ImageView lay_take = (ImageView) findViewById(R.id.lay_take);
        AppGlobalConfig.setGlobalBackground(this, lay_take);

        // l_detail must be found before initUI, because the first page is added to it.
        l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
        initUI();
    }

    private void initUI() {
        // Stays null without a "poi1" extra; otherwise the serialized GetPoiInfo is turned into a
        // Baidu PoiInfo whose LatLng is built from lat and lon.
        PoiInfo poiInfo = null;
        if (getIntent().hasExtra("poi1")) {
            GetPoiInfo getInfo = (GetPoiInfo) getIntent().getSerializableExtra("poi1");

            poiInfo = new PoiInfo();
            poiInfo.address = getInfo.getAddress();
            poiInfo.name = getInfo.getName();
            LatLng latLng = new LatLng(getInfo.getLat(), getInfo.getLon());
            poiInfo.location = latLng;
        }

        // The first page is added with false, while every later page passes true.
        l_detail.addItemView(getFirstPage(poiInfo),false);

        //第一次下单进来是没有history数据的
        if (getIntent().hasExtra("data")) {
            commonView.setHisData((BuyOrderEntity) getIntent().getSerializableExtra("data"));
        }

    }

    /**
     * 获取首页
     * @param poiInfo 页面传递过来的poi信息
     * @return 第一页（选择地址页面）
     */
    private View getFirstPage(PoiInfo poiInfo) {
        commonView = new SendCommonView(poiInfo,this, new SendCommonView.SendClickListener() {
            @Override
            public void showNext(boolean isAdd,BuyEntity data) {
                if (data == null) {//未登录返回的是空data
                    // A login page built with true only removes itself after login and does not
                    // ask commonNext for a preview.
                    l_detail.addItemView(getLoginView(true),true);
                }else {
                    l_detail.addItemView(setMsgDetail(data),true);
                    // The same history extra is applied to the second page too, so both pages are
                    // prefilled.
                    if (getIntent().hasExtra("data")) {
                        commonNext.setHisData((BuyOrderEntity) getIntent().getSerializableExtra("data"));
                    }
                }
            }
        });
        return commonView.getView();
    }

    /**
     * 获取下一页
     * @param data 第一页传递过来的数据
     * @return 第二页
     */
    private View setMsgDetail(final BuyEntity data) {
        commonNext = new SendCommonNext(data, this, new SendCommonNext.SendNextClickListener() {
            @Override
            public void showNext(boolean isAdd, BuyEntity data) {
                // A false isAdd and a null data both lead to login with false, so after login
                // commonNext.getPreView is called to build the preview again.
                if (isAdd ){
                    if (data != null) {
                        l_detail.addItemView(getPreviewView(data), true);
                    } else {
                        l_detail.addItemView(getLoginView(false), true);
                    }
                } else {
                    l_detail.addItemView(getLoginView(false), true);
                }
            }

            @Override
            public void ImgUpgGet(boolean isPhoto) {
                getImg(isPhoto);
            }
        });

        return commonNext.getView();
    }

    private View getLoginView(final boolean isCoupon) {// 获取登陆视图
        loginView = new LoginView(this, new LoginView.LoginCallBack() {
            @Override
            public void showNext() {
                // Pops the login page, which shows the page that pushed it again.
                l_detail.removeItemView();
                if (!isCoupon) {// 如果不是优惠券
                    commonNext.getPreView();
                }
            }
        });
        return loginView.createView();
    }

    private View getPreviewView(final BuyEntity data) {
        previewView = new SendOrderPreview(data, this, new SendOrderPreview.SendPreviewShowNextClick() {
            @Override
            public void showNext(boolean isAdd, BuyOrderEntity data) {
                // Clears every page so the order page becomes the only child; with ispay set, back
                // then brings up the order dialog instead of popping.
                l_detail.removeAllItem();
                ispay = true;
                l_detail.addItemView(getCountView(data),true);
            }
        });
        return previewView.getView();
    }

    private View getCountView(final BuyOrderEntity data) {// 获取下单成功页面
        countView = new CountView("1",data,this, new CountView.CountClickListener() {
            @Override
            public void showNext(boolean isAdd, BuyOrderEntity data) {
                // The detail screen gets only the order id, and finish keeps back from returning
                // to this flow.
                Intent i = new Intent(ActivitySend.this, ActivityOrderDetail.class);
                i.putExtra("data", data.getOrder_id());
                startActivity(i);
                finish();
            }
        });
        return countView.getView();
    }

    private View getOrderDetailView(BuyOrderEntity data) {
        detailView = new OrderDetailView(data, this, new OrderDetailView.OrderClickListener() {
            @Override
            public void showNext(boolean isAdd, BuyOrderEntity data, String type) {
            }
        });
        return detailView.getView(false);
    }

    private void getImg(boolean isPhoto) {// 获取选择拍照或图库照片
        // Results arrive in onActivityResult under request code 0 or 1.
        if (isPhoto) CameraHelper.captureImage(this);
        else CameraHelper.pickImage(this);
    }

    private void setDialog() {// 提示框()
        dialogSure = new DialogSure(ActivitySend.this);
        dialogSure.setContent(true, getString(R.string.cancel), getString(R.string.ok),
                getString(R.string.cancel_order), getString(R.string.confirm_cancel_order),R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean flag) {
                // Only a true flag finishes; any other answer just closes the dialog and keeps the
                // flow open.
                if (flag) {// 确定取消订单
                    finish();
                }
            }
        });
        dialogSure.show();
    }

    @Override
    public void onBackPressed() {
        // Example: after the order is placed only one page is left and ispay is true, so the order
        // dialog opens; on the lone address page with both flags false, the cancel dialog opens;
        // with two or more pages the top one is popped and removeItemView's result is ignored.
        if (l_detail.getChildCount() == 1 && !isOrder) {
            if (ispay) {
                setOrderPayDialog(countView.getOrderId());
            } else {
                if (!isDetail) {
                    setDialog();
                } else {
                    finish();
                }
            }
        }else {
            if(!l_detail.removeItemView()){

            }
        }
    }

    @Override
    public void onActionBarItemClick(int itemId) {
        // Unlike back and home, this ignores the child count, so it prompts or finishes even when
        // several pages are stacked.
        if (!isOrder)
            if (ispay) {
                setOrderPayDialog(countView.getOrderId());
            } else {
                if (!isDetail) {
                    setDialog();
                } else {
                    finish();
                }
            }
        else{
            finish();
        }
    }

    @Override
    public void onActionBarHomeClick() {
        // Same rules as onBackPressed.
        if (l_detail.getChildCount() == 1 && !isOrder) {
            if (ispay) {
                setOrderPayDialog(countView.getOrderId());
            } else {
                if (!isDetail) {
                    setDialog();
                }else {
                    finish();
                }
            }
        }else {
            if(!l_detail.removeItemView()){

            }
        }
    }

    private void setOrderPayDialog(final String order_id) {//提示框
        dialogSure = new DialogSure(this);
        dialogSure.setContent(true, getString(R.string.cancel_order), getString(R.string.pay_later), getString(R.string.cancel_order), getString(R.string.confirm_cancel_order),R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean flag) {
                // A true flag only finishes. Otherwise a loading dialog opens and a cancel request
                // for order_id goes out, with cancelSuccessListener and reqErrorListener handling
                // the reply.
                if (flag) {
                    finish();
                } else {
                    mLoadingDialog = CustomProgress.show(ActivitySend.this,
                            getString(R.string.cancel_order), false, null);
                    KMApplication.getInstance().cancelOrder("ActivitySend", ActivitySend.this, order_id, "0", ""
                            , cancelSuccessListener(), reqErrorListener());
                }
            }
        });
        dialogSure.show();
    }

    private String getContactPhone(Cursor cursor) {
        // HAS_PHONE_NUMBER of zero leaves the result "", so a contact without numbers gives an
        // empty phone.
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

        int phoneNum = cursor.getInt(phoneColumn);

        String result = "";
        if (phoneNum > 0) {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);

            String contactId = cursor.getString(idColumn);

            // Reads every phone row of the picked contact, matched by its _ID.
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId}, null);

            if (phones.moveToFirst()) {
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeind = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeind);
                    // Each row overwrites result, so the last row's number wins; with rows A then
                    // B, B is returned, whatever the types.
                    result = phones.getString(index);
                    switch (phone_type) {
                        case 2:
                            result = phones.getString(index);
                            break;
                    }
                }

            }
            // The phone cursor is closed here, but the contact cursor is left to the caller.
            if (!phones.isClosed()) {
                phones.close();
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact result is gated on RESULT_OK; the branches below match their own result
        // codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SendCommonNext.PICK_CONTACT_RESULT) {
                Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);

                // The display name and phone number of the same contact row are passed to the
                // details page together.
                if (cursor.moveToFirst()) {
                    String phoneNum = getContactPhone(cursor);
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    commonNext.setPhone(phoneNum,name);
                }
                cursor.close();
            }

        }

        // The coupon page answers with its own result code; a "nodata" extra resets the coupon
        // state instead of applying a coupon.
        if (resultCode == BuyCommonView.COUPONRESULT && requestCode == BuyCommonView.COUPONREQUEST) {
            if (data.hasExtra("nodata")) {
                commonView.beNormal();
            }else {
                commonView.setCouponId((Coupon) data.getSerializableExtra("result"),true);
            }

        }


        if (resultCode == SendCommonView.MAPRESULTCODE) {
            // requestCode is passed through so setAdd can tell which request is answered; missing
            // extras default to lat and lon 0 and add_id -1.
            commonView.setAdd(requestCode,data.getStringExtra("add"),data.getStringExtra("adddetail")
                    ,data.getDoubleExtra("lat",0), data.getDoubleExtra("lon",0),data.getIntExtra("add_id",-1));
        }

        // 拍照或图库选图返回
        if (requestCode == 1 || requestCode == 0) {
            // A null file returns early, which also skips super.onActivityResult below.
            File file = CameraHelper.getImageFile(this, requestCode, resultCode, data);
            if (file == null) {
                return;
            }
            path = file.getAbsolutePath();
            thumb_path = CameraHelper.getThumbPath();

            // Only the thumbnail is uploaded; the loading dialog is shown after the request is
            // queued.
            KMApplication.getInstance().uploadFile("ActivitySend", ActivitySend.this, new File(thumb_path), reqSuccessListener(), reqErrorListener());
            mLoadingDialog = CustomProgress.show(this, getString(R.string.uploading), false, null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public Response.Listener<JSONObject> cancelSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An error value of 0 means success; any other value goes to
                    // ResponseErrorHander.
                    int error = response.getInt("error");
                    // Dismissed before branching, and again on a JSON failure, so no outcome
                    // leaves the spinner open.
                    dialogDismiss();
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, ActivitySend.this, true);
                    } else {
                        // The order is marked through setOrderInfoDirty before the flow closes.
                        KMApplication.getInstance().setOrderInfoDirty(countView.getOrderId());
                        finish();
                    }

                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    private void dialogDismiss() {
        // Checks for null and showing, so it can be called with no dialog, as onDestroy does.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int error = response.getInt("error");
                    dialogDismiss();
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, ActivitySend.this, true);
                    } else {
                        // The local image and thumbnail bitmap are shown first; if data.url is
                        // missing, the JSONException comes after the image is already set.
                        commonNext.setImg(path, ImageUtils.getBitmapByFile(new File(thumb_path)));
                        String picturePath = response.getJSONObject("data").getString("url");
                        commonNext.setImgUrl(picturePath);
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
            public void onErrorResponse(VolleyError error) {
                // Shared by the cancel and upload requests, so both failures show the same network
                // message and close the spinner.
                dialogDismiss();
                ToastUtils.showMessageOnce(ActivitySend.this, getString(R.string.network_error1));
            }
        };
    }

    public String getCurrentTime() {
        // Builds storagePath/test_camera/ followed by the current time as year, month, day, hour,
        // minute, second digits and ".jpg", so a file name changes every second.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);// 设置日期格式
        String filename = BitmapUtils.storagePath
                + "/test_camera/" + df.format(new Date()) + ".jpg";
        return filename;
    }



    @Override
    protected void onResume() {
        try {
            // Any exception from registering is swallowed, so a failure here never stops onResume.
            if (detailView != null) {
                detailView.registerPushBroadcast();
            }
        } catch (Exception e) {
        }
        // With one page left, the detail view is refreshed on return.
        if (l_detail.getChildCount() == 1) {
            if (detailView != null) {
                detailView.updateUi(true);
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            if (detailView != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the empty catch ignores it.
                unregisterReceiver(detailView.getRecerive());
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes any open loading dialog so it does not outlive the activity.
        dialogDismiss();
        mLoadingDialog = null;
        super.onDestroy();
    }
}
