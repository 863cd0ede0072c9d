/*
 * Hosts a stack of pages in a MyDefineFrameLayout, starting with a DocumentCommenView page. When
 * that page reports no order detail, a LoginView page is pushed, and a completed login pops it
 * again. With an order detail, DocumentOrderDetailActivity opens with it as "data" and this screen
 * closes. Back and home pop pages and ask to confirm order cancellation on the last one. Activity
 * results feed a picked contact's phone and name, or a chosen address, back into the document
 * page.
 */
package com.oblanix.user.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.DocumentCommenView;
import com.oblanix.user.ui.view.LoginView;
import com.oblanix.user.ui.view.MyDefineFrameLayout;

public class NewActivityVxt extends BaseSubActivity {

    private static final String TAG = "NewActivityVxt";
    /**
     * The page stack; its child count decides whether back pops a page, asks to cancel, or
     * finishes.
     */
    private MyDefineFrameLayout l_detail;
    private DialogSure dialogSure;
    /**
     * Kept because onActivityResult hands contact and address data to this first page.
     */
    private DocumentCommenView documentCommenView;
    private LoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.t_deliver));
        setContentView(R.layout.activity_take);

        ImageView flBackg = (ImageView) findViewById(R.id.lay_take);
        CityConfigHelper.loadCityImage(this,flBackg);

        l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
        l_detail.addItemView(getFirstPage(),false);
    }

    @Override
    public void onBackPressed() {

        backPressed();

    }

    @Override
    public void onActionBarItemClick(int id) {
        // Unlike back, this asks for confirmation whenever any page exists, even with several
        // stacked.
        if (l_detail.getChildCount() > 0) {
            setDialog();
        } else{
            this.finish();
        }
    }

    @Override
    public void onActionBarHomeClick() {
        backPressed();
    }

    /**
     * 处理 Back按钮事件
     */
    private void backPressed() {
        // Example: with the document and login pages (2 children) back removes the login page;
        // with only the document page (1) it asks to cancel; with 0 it finishes directly.
        if (l_detail.getChildCount() == 1) {
            setDialog();
        } else if (l_detail.getChildCount() > 1) {
            l_detail.removeItemView();
        } else {
            this.finish();
        }
    }

    private View getFirstPage(){
        documentCommenView = new DocumentCommenView(TAG,this, new DocumentCommenView.NextClickListener() {
            @Override
            public void showNext(boolean isSuccess,VxtOrderDetail orderDetail) {
                if(orderDetail ==null){
                    l_detail.addItemView(getLoginView(),true);
                } else {
                    Intent intent = new Intent(NewActivityVxt.this, DocumentOrderDetailActivity.class);
                    intent.putExtra("data",orderDetail);
                    startActivity(intent);
                    // Finishing after starting the detail screen removes this flow from the back
                    // stack.
                    finish();
                }

            }
        });

        return documentCommenView.createView();
    }
    private View getLoginView(){
        loginView = new LoginView(NewActivityVxt.this, new LoginView.LoginCallBack() {
            @Override
            public void showNext() {
                // Pops the login page, returning to the document page underneath.
                l_detail.removeItemView();
            }
        });

        return loginView.createView();
    }
    /**
     * 获取取消订单确认框
     */
    private void setDialog() {
        // A new dialog is built on each call; confirming finishes the activity, while the other
        // button keeps the current page.
        dialogSure = new DialogSure(this);
        dialogSure.setContent(true, getString(R.string.cancel), getString(R.string.ok), getString(R.string.cancel_order), getString(R.string.confirm_cancel_order), R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(new DialogSure.SureCallBack() {

            @Override
            public void dialogCall(boolean isSure) {
                if (isSure) {
                    NewActivityVxt.this.finish();
                }
            }
        });
        dialogSure.show();
    }
    /**
     * 根据从通讯录选择的联系人ID来获取该联系人的电话号码
     *
     * @param cursor
     *            ContentResolver查询后返回的Cursor对象
     * @return 返回查找到的电话号码
     */
    private String getContactPhone(Cursor cursor) {
        // HAS_PHONE_NUMBER from the picked contact row; when it is 0 the method returns "" without
        // a second query.
        int phoneNum = cursor
                .getInt(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        String result = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 根据联系人的ID号得到该联系人的电话号码的cursor;
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                            + contactId, null, null);
            if (phones.moveToFirst()) {
                // Every phone row overwrites result, so the last row wins; e.g. rows [mobile,
                // home] return the home number.
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    result = phoneNumber;
                    switch (phone_type) {
                        case 2:
                            break;
                    }
                }
            }
            // The phone cursor is local to this method, so it is closed here.
            if (!phones.isClosed()) {
                phones.close();
            }
        }
        return result;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful picks are handled; the returned URI is queried for the picked contact's
        // row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DocumentCommenView.REQUEST_PICK_CONTACT:
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        String phone = getContactPhone(cursor);
                        int nameColumn = cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String name = cursor.getString(nameColumn);
                        // phone may be "" when the contact has no number; name comes from
                        // DISPLAY_NAME of the same row.
                        documentCommenView.setSenderInfo(phone,name);
                    }
                    cursor.close();
                    break;
            }
        }
        // Address results are recognised by resultCode equal to REQUEST_GET_ADDRESS; the extras
        // add, adddetail, lat and lon (defaulting to 0) are passed to the document page.
        if(resultCode == DocumentCommenView.REQUEST_GET_ADDRESS){
            documentCommenView.onAddressSelected(requestCode, data.getStringExtra("add"), data.getStringExtra("adddetail"), data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
