/*
 * Builds a preview screen for a delivery order from a BuyEntity and submits the order when the
 * user confirms. getView inflates the layout, fills the thumbnail strip and the text fields, and
 * wires the submit and audio buttons to one shared listener. Pressing submit disables the button,
 * shows a progress dialog and sends the order through the application object. The response
 * listeners built here either re-enable the button or, on success, hand the parsed order to the
 * SendPreviewShowNextClick callback. Tapping a thumbnail opens a viewer dialog that is created on
 * first use, and audio playback state is shown on the play button's background.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.ShowImgDialog;
import com.oblanix.user.ui.image.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOrderPreview {

    private Context context;
    private View item;

    // 发单详情界面的图片
    private ImageView img1, img2, img3, img4;
    private List<ImageView> imgList;

    private TextView tv_service_price, tv_coupon, tv_username, tv_userphone, tv_addbuy, tv_addsend;
    private TextView tv_usetime, tv_pricerange, tv_weight, tv_after_coupon, tv_serve_charge;
    private Button btn_count;
    private TextView btn_playordio, tv_remind, tv_title;
    private LinearLayout l_remind;
    /**
     * Receives the parsed order after a successful submit; it is set by the constructor and called
     * only from the success listener.
     */
    private SendPreviewShowNextClick click;
    private BuyEntity data;


    /**
     * Created on the first audio tap and reused for later taps.
     */
    private RecordButtonUtil playUtil;
    private PreviewClickListener clickListener;
    private CommonUtils commonUtil;

    /**
     * Built on the first thumbnail tap and reused afterwards, so later taps only change the
     * current index.
     */
    private ShowImgDialog showImgDialog;

    /**
     * Set in the submit branch just before the request is sent; both response listeners dismiss
     * it, so they rely on a submit having happened first.
     */
    Dialog mLoadingDialog;

    /**
     * Callback for leaving the preview; the only call here passes true together with the order
     * parsed from the server reply.
     */
    public interface SendPreviewShowNextClick {

        void showNext(boolean iscommon, BuyOrderEntity o);
    }

    public SendOrderPreview(BuyEntity d, Context contexts, SendPreviewShowNextClick send) {
        context = contexts;
        click = send;
        data = d;
    }

    /**
     * Each call builds a new view tree, image list and listener. The list and listener must exist
     * before initImgList and initUI run, because the first fills the list and the second attaches
     * the listener to the buttons.
     */
    public View getView() {
        imgList = new ArrayList<>();
        clickListener = new PreviewClickListener();
        item = LayoutInflater.from(context).inflate(R.layout.buy_preview, null);
        initImgList();
        initUI();
        return item;
    }


    private void initUI() {

        TextView tv_addtitle = (TextView) item.findViewById(R.id.tv_addtitle);
        tv_addtitle.setText(context.getString(R.string.deliver_from));
        TextView tv_feature = (TextView) item.findViewById(R.id.tv_feature);
        tv_feature.setText(context.getString(R.string.service_name_deliver));
        item.findViewById(R.id.l_sender).setVisibility(View.VISIBLE);
        item.findViewById(R.id.l_phone).setVisibility(View.VISIBLE);
        tv_service_price = (TextView) item.findViewById(R.id.tv_service_price);
        tv_usetime = (TextView) item.findViewById(R.id.tv_distance);
        tv_usetime.setText(data.getDistance() + context.getString(R.string.distance_unit));


        // The deposit line stays at its layout default unless the deposit is strictly positive.
        if (data.getDeposit() > 0) {
            tv_serve_charge = (TextView) item.findViewById(R.id.tv_serve_charge);
            tv_serve_charge.setText(context.getString(R.string.buy_deposit_format, data.getDeposit()));
            tv_serve_charge.setVisibility(View.VISIBLE);
        }


        // With a coupon id, the full price is shown struck through and the discounted price
        // becomes the main price. For example, with a service price of 20 and an after-coupon
        // price of 15, tv_after_coupon shows 20 crossed out and tv_service_price shows 15. Without
        // a coupon id, only the full price is shown.
        if (!TextUtils.isEmpty(data.getCouponid())) {
            tv_after_coupon = (TextView) item.findViewById(R.id.tv_after_coupon);
            tv_coupon = (TextView) item.findViewById(R.id.tv_coupon);
            tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
            tv_coupon.setTextColor(context.getResources().getColor(R.color.text_black));
            tv_coupon.setVisibility(View.VISIBLE);
            tv_after_coupon.setVisibility(View.VISIBLE);
            tv_after_coupon.setText(context.getString(R.string.price_unit_format1, data.getService_price()));
            // Adds the strike-through flag to the existing paint flags instead of replacing them.
            tv_after_coupon.getPaint().setFlags(tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            tv_coupon.setText(data.getCoupon().getName());
            tv_service_price.setText(context.getString(R.string.price_unit_format1, data.getService_price_after()));
        } else {
            tv_service_price.setText(context.getString(R.string.price_unit_format1, data.getService_price()));

        }

        tv_username = (TextView) item.findViewById(R.id.tv_username);
        tv_userphone = (TextView) item.findViewById(R.id.tv_userphone);
        // set发件人
        TextView tv_send_name = (TextView) item.findViewById(R.id.tv_send_name);
        // This row shows the logged-in user's name and phone from the application's stored user
        // info, while tv_username and tv_userphone show the sender and phone held in the order
        // data.
        tv_send_name.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
        TextView tv_send_phone = (TextView) item.findViewById(R.id.tv_send_phone);
        tv_send_phone.setText(KMApplication.getInstance().getUserInfo().getUserPhone());

        tv_username.setText(data.getSender());
        tv_userphone.setText(data.getSendPhone());
        tv_addbuy = (TextView) item.findViewById(R.id.tv_addbuy);
        tv_addsend = (TextView) item.findViewById(R.id.tv_addsend);
        JSONObject js;
        JSONObject js1;
        // Both address strings are JSON objects whose address and specific fields are joined with
        // no separator. If either parse fails, the catch skips the rest of the block, leaving both
        // address fields and the receipt row unfilled.
        try {
            js = new JSONObject(data.getBuyaddStr());
            js1 = new JSONObject(data.getSendaddStr());
            tv_addbuy.setText(js.optString("address") + js.optString("specific"));
            tv_addsend.setText(js1.optString("address") + js1.optString("specific"));

            // A receipt flag of "1" reveals the receipt row, which shows the send address.
            if (data.getIsNeedReceipt().equals("1")) {
                item.findViewById(R.id.l_take_bill).setVisibility(View.VISIBLE);
                TextView tv_addsend_bill = (TextView) item.findViewById(R.id.tv_addsend_bill);
                tv_addsend_bill.setText(js1.optString("address") + js1.optString("specific"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_pricerange = (TextView) item.findViewById(R.id.tv_pricerange);
        tv_weight = (TextView) item.findViewById(R.id.tv_weight);
        tv_pricerange.setText(data.getPriceRange().getName());
        // The weight text is the type's label followed by the maximum-weight string in
        // parentheses.
        tv_weight.setText(data.getType().getTv() + "(" + context.getResources().getString(R.string.product_max_weight2)
                + ")");

        l_remind = (LinearLayout) item.findViewById(R.id.l_remind);
        // The reminder block is shown if there is an audio path or request text. The play button
        // gets the listener only when a path exists, so playback and PlayListener are reachable
        // only in that case.
        if (!TextUtils.isEmpty(data.getOrdio_path())) {
            l_remind.setVisibility(View.VISIBLE);
            btn_playordio = (TextView) item.findViewById(R.id.btn_playordio);
            btn_playordio.setVisibility(View.VISIBLE);
            btn_playordio.setText(data.getOrdio_time() + "s");
            btn_playordio.setOnClickListener(clickListener);

        }
        if (!TextUtils.isEmpty(data.getTv_request())) {
            l_remind.setVisibility(View.VISIBLE);
            tv_remind = (TextView) item.findViewById(R.id.tv_remind);
            tv_remind.setVisibility(View.VISIBLE);
            tv_remind.setText(data.getTv_request());
        }
        btn_count = (Button) item.findViewById(R.id.btn_count);
        tv_title = (TextView) item.findViewById(R.id.p_tv_title);
        btn_count.setOnClickListener(clickListener);
        tv_title.setText(data.getTitile());
    }

    /**
     * Fills the four thumbnail slots in order with the url entries that are not "1", loading each
     * as a scaled image with "100" passed as the size argument. For example, the list a, 1, b puts
     * a in the first slot and b in the second and leaves the other two untouched. The strip is
     * then shown because two slots were filled; with no usable entry it is hidden.
     */
    private void initImgList() {

        int imgIndex = 0;//计数共有几张图

        LinearLayout l_s_img = (LinearLayout) item.findViewById(R.id.l_s_img);
        commonUtil = new CommonUtils();

        img1 = (ImageView) item.findViewById(R.id.s_img_1);
        img2 = (ImageView) item.findViewById(R.id.s_img_2);
        img3 = (ImageView) item.findViewById(R.id.s_img_3);
        img4 = (ImageView) item.findViewById(R.id.s_img_4);

        imgList.add(img1);
        imgList.add(img2);
        imgList.add(img3);
        imgList.add(img4);

        ImgClick click = new ImgClick();

        for (int i = 0; i < data.getListurl().length; i++) {
            if (!data.getListurl()[i].equals("1")) {

                // imgIndex advances only for used entries, so the slots stay contiguous even when
                // "1" entries sit between urls.
                imgList.get(imgIndex).setOnClickListener(click);
                String srcSmall = ImageUtils.getScaleImageUrl(
                        KMApplication.getInstance(), data.getListurl()[i],
                        "100");
                KMApplication.getInstance().ImageLoad(srcSmall,
                        new ImageLoadListener(imgList.get(imgIndex), context));

                imgIndex++;
            }
        }
        if (imgIndex == 0) {
            l_s_img.setVisibility(View.GONE);
        } else {
            l_s_img.setVisibility(View.VISIBLE);
        }

    }

    private class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.btn_count:

                // The button stays disabled until a response listener re-enables it after a
                // failure; after a successful submit it stays disabled.
                btn_count.setEnabled(false);
                mLoadingDialog = CustomProgress.show(context, null, false, null);

                // The numeric ids, the type tag and the tips are turned into strings by
                // concatenating them with an empty string, then passed with the rest of the order
                // data.
                KMApplication.getInstance().orderExpress("SendOrderPreview", context, data.getCustom_id(), data.getCouponid(), data.getIsNeedReceipt(),
                        data.getBillAddId() + "", data.getTitile(), data.getType().getTag() + "",
                        data.getPriceRange().getId(), data.getListurl(), data.getTv_request(), data.getOrdio_url(),
                        data.getAddSendId() + "", data.getAddBuyId() + "", data.getTips() + "", reqSuccessListener(), reqErrorListener());

                break;

            case R.id.btn_playordio:

                // The player is bound to PlayListener once, so every later play reports to the
                // same button.
                if (playUtil == null) {
                    playUtil = new RecordButtonUtil(new PlayListener());
                }
                playUtil.startPlay(data.getOrdio_path());

                break;

            }
        }
    }

    private class ImgClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog receives the whole url list. Each thumbnail view maps to a fixed index
            // from 0 to 3 by its id; any other id leaves the current index unchanged before the
            // dialog is shown.
            if (showImgDialog == null) {
                showImgDialog = new ShowImgDialog(context, data.getListurl());
            }
            switch (v.getId()) {
            case R.id.s_img_1:
                showImgDialog.setCurrent(0);

                break;
            case R.id.s_img_2:
                showImgDialog.setCurrent(1);

                break;
            case R.id.s_img_3:
                showImgDialog.setCurrent(2);

                break;
            case R.id.s_img_4:
                showImgDialog.setCurrent(3);

                break;

            default:
                break;
            }
            showImgDialog.show();

        }

    }

    // ----------------------------网络请求----------------------------------------------

    // 发单成功回调
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    System.out.println("数据：" + response.toString());
                    // An error value of 0 means success. The dialog is dismissed only after this
                    // field is read, so if the field is missing, the catch block dismisses it.
                    int error = response.getInt("error");
                    mLoadingDialog.dismiss();
                    if (error == 0) {
                        // The parsed order is stored in the application's order list before the
                        // callback is told to move on.
                        BuyOrderEntity o = BuyOrderEntity.parse(response.getJSONObject("data"));
                        KMApplication.getInstance().addOrderInfoItem(o);
                        click.showNext(true, o);
                    } else {
                        btn_count.setEnabled(true);
                        // Other error codes go to the shared error handler together with the whole
                        // response.
                        ResponseErrorHander.handleError(response, context, true);
                    }
                } catch (JSONException e) {
                    btn_count.setEnabled(true);
                    mLoadingDialog.dismiss();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Swaps the play button between its two voice backgrounds as playback starts and stops.
     */
    private class PlayListener implements RecordButtonUtil.OnPlayListener {

        @Override
        public void stopPlay() {
            btn_playordio.setBackgroundResource(R.drawable.preview_btn_voice_n);

        }

        @Override
        public void starPlay() {
            btn_playordio.setBackgroundResource(R.drawable.preview_btn_voice_p);

        }
    }

    // 发单失败回调
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure restores the button, closes the progress dialog and shows a
                // network error message.
                btn_count.setEnabled(true);
                mLoadingDialog.dismiss();
                ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));
            }
        };
    }

}
