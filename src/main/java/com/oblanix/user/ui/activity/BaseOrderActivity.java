/*
 * Runs an order form screen for an errand-style delivery order. The form collects a title, pickup
 * and delivery addresses, contacts, a remark, a voice note, photos, a tip and a coupon into the
 * BuyEntity held in data. Every price input (server price data, coupon, tip, surcharge) recomputes
 * the payable total, shows it in tv_need_topay and stores it as service_price_after. Subclasses
 * fill in the empty hooks (getDefaultServiceFee, initAdd, getbuydata, loadOrder, setHottag,
 * dismissTagPage), and the Volley listener factories here handle the replies by dismissing the
 * shared progress dialog and updating data and views. Tapping pay validates the form, checks both
 * points against the city polygon, then calls loadOrder and disables the button until a reply or
 * error re-enables it.
 */
package com.oblanix.user.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTLatLng;
import com.oblanix.map.GeoUtils;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.CameraHelper;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.AddDetail;
import com.oblanix.user.network.Entity.BeanOrderHotTag;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.SelectIconEntity;
import com.oblanix.user.network.Entity.StringRecord;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.adapter.SurchargeAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.pop.NewPopRadio;
import com.oblanix.user.ui.pop.PopPay;
import com.oblanix.user.ui.view.RecordButton;
import com.oblanix.user.ui.view.TipsView;
import com.oblanix.user.ui.view.UploadImage;
import com.example.captain_miao.grantap.a.b;
import com.example.captain_miao.grantap.c;
import com.example.captain_miao.grantap.listeners.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen that subclasses extend. It is also the UploadImage callback, so the photo strip
 * routes camera and gallery choices back through ImgUpgGet and onActivityResult here.
 */
public class BaseOrderActivity extends BaseSubActivity implements View.OnClickListener, UploadImage.ImageUploadCall {

    private static final String TAG = "BaseOrderActivity";
    /**
     * Set to this in onCreate and used wherever a Context is needed for currency symbols, dialogs
     * and requests.
     */
    private Context mContext;

    /**
     * dialog宏定义
     **/
    Dialog dialog;
    /**
     * Assigned in initUI, so every price display in this class depends on initUI having run. The
     * pattern "#####.##" keeps at most two decimals and drops trailing zeros: 12.0 prints as "12"
     * and 3.456 as "3.46".
     */
    DecimalFormat df;

    /**
     * Reused only when launching the coupon list from onClick.
     */
    Intent intent;


    /**
     * UI宏定义
     **/
    EditText tv_title;
    /**
     * Row holding the coupon discount line. setCouponId and handleBuydataResponse show it when a
     * coupon applies, and beNormal hides it.
     */
    FrameLayout l_discount;
    FrameLayout l_surcharge;
    TextView tv_tips_icon1;
    TextView tv_tips_icon2;
    TextView tv_tips_fee;
    EditText et_tips_fee;
    TipsView gird_hot;
    /**
     * Row showing the tip amount. The tip watcher shows it for a numeric tip and hides it
     * otherwise.
     */
    FrameLayout l_tips;
    TextView tv_distance;
    TextView tv_service_fee;
    TextView tv_discount;
    TextView tv_need_topay;
    TextView tv_coupon;
    TextView btn_pay;
    TextView tv_add_from;
    TextView tv_add_to;
    EditText et_remark;
    EditText tv_name;
    EditText tv_phone;
    EditText tv_name_from;
    EditText tv_phone_from;

    /**
     * Shown or hidden by the tips-visibility reply in tipsSuccessListener and tipsFailListener.
     */
    LinearLayout mTipsLayout;//小费视图
    LinearLayout mTipsTermsLayout;//小费条款视图

    TextView tv_audio;
    ImageView btn_audio_delete;
    ImageView btn_ordio;

    TextView tv_radio_remind;
    ImageView btn_uploadimg;

    /**
     * 音频，照片，备注宏定义
     **/
    UploadImage uploadImage;
    /**
     * Popup that records and plays the voice remark. It reports back through the callbacks built
     * in initUI.
     */
    NewPopRadio newPopRadio;
    /**
     * Local file of the current voice remark, set by setIsRecoed and cleared when the user deletes
     * the audio.
     */
    String ordio_path;
    /**
     * Remote address of the current voice remark. setIsRecoed sets it before the download listener
     * copies it into data.
     */
    String ordio_url;
    /**
     * Path of the last captured or picked image. It is read later, when the upload reply arrives,
     * to pair the thumbnail with its server URL.
     */
    String thumb_path;

    /**
     * Tabs宏定义
     **/
    List<String> tagsData;

    /**
     * Service宏定义
     ***/
    ListView surListView;
    /**
     * Layout params of the surcharge frame, fetched once on the first non-empty surcharge list and
     * then reused to resize the frame.
     */
    android.widget.LinearLayout.LayoutParams frameParams;
    SurchargeAdapter surAdapter;
    /**
     * Radio group whose selection picks the reminder text under it. initRadioChange checks the
     * first child at startup.
     */
    RadioGroup l_radio;

    /**
     * The single order model for this screen. Views write into it, and the price code and the
     * subclass hooks read from it.
     */
    protected BuyEntity data;

    /**
     * Holds the coordinates from the last map result. It is overwritten with the pickup
     * coordinates when pay is tapped.
     */
    Double mapLat;
    Double mapLon;
    /**
     * Order id from a successful create reply. onBackPressed uses it to open the order detail.
     */
    String orderId;

    /**
     * A map reply with this request code fills the pickup side in setAdd. Any other request code
     * that comes back with MAPRESULTCODE fills the delivery side.
     */
    public static int MAPREQUESTCODE1 = 1000;
    public static int MAPRESULTCODE = 1001;
    public static int MAPREQUESTCODE2 = 1002;

    public static int COUPONRESULT = 1003;
    public static int COUPONREQUEST = 1004;

    /**
     * Order type codes compared with data.getBaseOrderType() in isInServiceArea to pick the
     * out-of-area message for the start point.
     */
    public static String BUY = "1";
    public static String TAKE = "2";
    public static String SEND = "4";

    /**
     * Contact picker request codes: 120 fills the delivery contact fields and 121 fills the sender
     * contact fields in onActivityResult.
     */
    public static final int PICK_CONTACT_RESULT = 120;
    public static final int PICK_CONTACT_RESULT_1 = 121;

    /**
     * Action bar slot used for the explain icon and text set in onCreate.
     */
    private static final int ACTION_BAR_ITEM_EXPLAIN = 2;
    /**
     * Tracks whether the three explain lines and texts are visible. onActionBarItemClick flips it.
     */
    boolean isExplainShow = false;
    /**
     * Cleared when a restored order marks coupon_id as read-only. After that, tapping the coupon
     * shows a reminder instead of opening the list.
     */
    boolean isCouponValid = true;//优惠券可用标识
    /**
     * Becomes true once an order has been created. From then on back opens the order detail, and
     * the home and action bar items stop acting.
     */
    boolean isPay = false;

    static {
        // Runs at class load, before any layout of this screen inflates, so compat views can read
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarItemIcon(ACTION_BAR_ITEM_EXPLAIN, R.drawable.o_explain);
        this.setActionBarItemText(ACTION_BAR_ITEM_EXPLAIN, getString(R.string.o_tag_instruction));
        // data must exist before initData, because initData writes the default goods type and
        // price range into it.
        data = new BuyEntity();

        mContext = this;
        initData();
    }

    /**
     * Seeds data with a default goods type and price range from the city configuration. With more
     * than two goods types the second one is used (three types give index 1); with one or two
     * types the first is used. The first price range is always taken, so at least one must be
     * loaded.
     */
    private void initData() {
        GoodsType defaultGoodsType;
        if (CityConfigHelper.getGoodsTypes().length > 2)
            defaultGoodsType = CityConfigHelper.getGoodsTypes()[1];
        else defaultGoodsType = CityConfigHelper.getGoodsTypes()[0];
        PriceRange defaultPriceRange = KMApplication.getInstance().getCityManager().loadPriceRanges()[0];

        // Copies the goods type's value, id and image into the selection entity, with 0 passed as
        // its second argument.
        data.setType(new SelectIconEntity(defaultGoodsType.getValue(), 0, defaultGoodsType.getId(), defaultGoodsType.getImg()));
        // Converts the numeric range id to text by concatenating it with "".
        data.setPriceRange(new BeanSelect(defaultPriceRange.getId() + "", defaultPriceRange.getValue()));
    }

    /**
     * Binds the shared views and listeners and shows the default service fee. It needs a layout
     * with these ids already set; onCreate only builds data, so the view fields stay null until
     * this runs.
     */
    protected void initUI() {
        tv_tips_icon1 = (TextView) findViewById(R.id.tv_tips_icon1);
        tv_tips_icon2 = (TextView) findViewById(R.id.tv_tips_icon2);
        tv_tips_fee = (TextView) findViewById(R.id.tv_tips_fee);
        et_tips_fee = (EditText) findViewById(R.id.et_tips);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_name = (EditText) findViewById(R.id.tv_name);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        l_discount = (FrameLayout) findViewById(R.id.l_discount);
        l_tips = (FrameLayout) findViewById(R.id.l_tips);
        l_surcharge = (FrameLayout) findViewById(R.id.l_surcharge);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_title = (EditText) findViewById(R.id.et_title);
        btn_pay = (TextView) findViewById(R.id.btn_pay);

        mTipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
        mTipsTermsLayout = (LinearLayout) findViewById(R.id.tipsTermsLayout);

        btn_pay.setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        // The watcher fires on every edit, including programmatic setText, and recomputes the
        // total each time.
        et_tips_fee.addTextChangedListener(textWatcher);
        findViewById(R.id.btn_rules_web).setOnClickListener(this);
        findViewById(R.id.btn_show_detail).setOnClickListener(this);
        findViewById(R.id.btn_tell_list).setOnClickListener(this);
        findViewById(R.id.tv_remind_click).setOnClickListener(this);

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_service_fee = (TextView) findViewById(R.id.tv_service_fee);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_need_topay = (TextView) findViewById(R.id.tv_need_topay);

        // The hook's value is parsed as a number on the next lines, so a subclass must return a
        // numeric string. For example "15" displays as the currency symbol followed by "15".
        String serviceFee = getDefaultServiceFee();
        df = new DecimalFormat("#####.##"); // 设置保留位数
        tv_need_topay.setText(CurrencyFormat.getCurrencySymbol(mContext) + df.format(Double.parseDouble(serviceFee)));
        tv_service_fee.setText(CurrencyFormat.getCurrencySymbol(mContext) + df.format(Double.parseDouble(serviceFee)));
        tv_tips_icon1.setTypeface(KMApplication.getInstance().getTypeface());

        // The radio setup must run before initAdd and the audio bindings, which the rest of initUI
        // assumes are ready.
        initRadioChange();

        initAdd();

        gird_hot = (TipsView) findViewById(R.id.gird_hot); // 标签根部局
        btn_uploadimg = (ImageView) findViewById(R.id.btn_uploadimg);
        btn_uploadimg.setOnClickListener(this);
        uploadImage = (UploadImage) findViewById(R.id.l_uploadimg);
        uploadImage.setCallBack(this);
        // radioSuccess hands a finished recording to setIsRecoed. playcallback animates tv_audio's
        // left compound drawable, which must be an AnimationDrawable for the casts to work. On
        // stop it selects frame 0 first, so the icon rests on its first frame. tv_audio is bound a
        // few lines later, which works because the callbacks only read it when invoked.
        newPopRadio = new NewPopRadio(this, new NewPopRadio.RadioSuccess() {
            @Override
            public void radioSuccess(String audioTime, String ordio_path, String ordio_url) {
                setIsRecoed(audioTime, ordio_path, ordio_url);
            }

            @Override
            public void playcallback(boolean isPlay) {
                if (isPlay) {
                    ((AnimationDrawable) tv_audio.getCompoundDrawables()[0]).start();
                } else {
                    ((AnimationDrawable) tv_audio.getCompoundDrawables()[0])
                            .selectDrawable(0);
                    ((AnimationDrawable) tv_audio.getCompoundDrawables()[0]).stop();
                }
            }
        });

        btn_audio_delete = (ImageView) findViewById(R.id.btn_audio_delete);
        btn_audio_delete.setOnClickListener(this);
        tv_audio = (TextView) findViewById(R.id.tv_audio);
        tv_audio.setOnClickListener(this);
        btn_ordio = (ImageView) findViewById(R.id.btn_ordio);
        btn_ordio.setOnClickListener(this);

        // Fills the service price only when it is empty, so a price already stored in data is not
        // overwritten by the default.
        if (TextUtils.isEmpty(data.getService_price())) {
            data.setService_price(serviceFee);
        }
    }

    /**
     * Hook for the starting service fee. The base returns an empty string, which initUI cannot
     * parse as a number.
     */
    protected String getDefaultServiceFee() {
        return "";
    }

    /**
     * Hook that runs inside initUI, after the radio group and before the tag grid and audio views
     * are bound.
     */
    protected void initAdd() {

    }

    /**
     * Hook called after a voice note is attached and after an image upload succeeds.
     */
    protected void dismissTagPage() {

    }

    /**
     * Refills the form and data from an earlier order. It restores the title, both address blocks,
     * the contacts, the remark, photos, audio and coupon, then re-prices through getbuydata and
     * finally locks the fields the server marks as read-only.
     */
    public void setHisData(BuyOrderEntity datas) {
        data.setTitile(datas.getName());
        tv_title.setText(data.getTitile());
        if (datas.getDestination() != null) {
            AddDetail sendadd = datas.getDestination();
            // Concatenating a null part produces the text "null", which is stripped. For example,
            // head "Main St" with a null detail gives "Main Stnull", which becomes "Main St".
            tv_add_to.setText((sendadd.getAdd_detail_head() + sendadd.getAdd_detail_del()).replace("null", ""));
            data.setSendadd(sendadd.getAdd_detail_head());
            data.setSendadddetail(sendadd.getAdd_detail_del());
            // Coordinates are kept as strings in data. They are parsed back to doubles when pay is
            // tapped.
            data.setLatsend(sendadd.getLat() + "");
            data.setLonsend(sendadd.getLon() + "");
            // The contact fields are filled only when the saved block has a name, so an unnamed
            // address leaves whatever the fields already hold.
            if (!TextUtils.isEmpty(sendadd.getName())) {
                tv_name.setText(sendadd.getName());
                tv_phone.setText(sendadd.getPhone());
            }
        }
        if (datas.getWheretobuy() != null) {
            AddDetail wheretobuy = datas.getWheretobuy();
            tv_add_from.setText((wheretobuy.getAdd_detail_head() + wheretobuy.getAdd_detail_del()).replace("null", ""));
            data.setBuyadd(wheretobuy.getAdd_detail_head());
            data.setBuyadddetail(wheretobuy.getAdd_detail_del());
            data.setLatbuy(wheretobuy.getLat() + "");
            data.setLonbuy(wheretobuy.getLon() + "");
            if (!TextUtils.isEmpty(wheretobuy.getName())) {
                tv_name_from.setText(wheretobuy.getName());
                tv_phone_from.setText(wheretobuy.getPhone());
            }
        }
        data.setTv_request(datas.getRemark_text());
        et_remark.setText(datas.getRemark_text());
        String[] imgStr = datas.getUser_photos();
        if (imgStr != null) {
            uploadImage.setHisData(imgStr);
        }
        if (!TextUtils.isEmpty(datas.getRemark_audio())) {
            loadAudio(datas.getRemark_audio());
        }
        data.setCustom_id(datas.getCustom_id());
        if (datas.getCoupon_info() != null) {
            // Passing false stores the coupon and shows its name without computing a discount.
            // handleBuydataResponse applies the discount once prices arrive.
            setCouponId(datas.getCoupon_info(), false);
        }
        // Re-prices with the restored addresses and coupon.
        getbuydata();

        if (datas.getReadonly() != null)
            setBtnEnable(datas.getReadonly());
    }

    /**
     * Maps server field keys to controls and disables each listed one; unknown keys are ignored.
     * For "photos" the upload callback is also detached, so the image strip no longer calls back
     * into this screen.
     */
    private void setBtnEnable(ArrayList<String> btnRead) {
        if (btnRead.contains("remark_audio")) {
            btn_ordio.setEnabled(false);
        }
        if (btnRead.contains("name")) {
            tv_title.setEnabled(false);
        }
        if (btnRead.contains("startpoint")) {
            tv_add_from.setEnabled(false);
        }
        if (btnRead.contains("remark_text")) {
            et_remark.setEnabled(false);
        }
        if (btnRead.contains("photos")) {
            btn_uploadimg.setEnabled(false);
            uploadImage.setEnabled(false);
            uploadImage.setCallBack(null);
        }
        if (btnRead.contains("coupon_id")) {
            isCouponValid = false;
            tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
        }
    }

    /**
     * An empty URL only shows a not-found toast. Otherwise the file downloads to the fixed
     * RecordButton.RADIOPATH location, and the success listener receives the URL so the remote
     * address is kept.
     */
    private void loadAudio(String remark_audio) {
        if (remark_audio.length() == 0) {
            ToastUtils.showMessageOnce(BaseOrderActivity.this,
                    getString(R.string.audio_file_not_found));
        } else {
            ordio_path = RecordButton.RADIOPATH;
            KMApplication.getInstance().downLoadFile(remark_audio, ordio_path,
                    reqDownloadSuccessListener(remark_audio), reqErrorListener());
        }

    }

    /**
     * The listener closes over url. On success it formats the reply into a duration, attaches the
     * note through setIsRecoed, and only then copies ordio_path and ordio_url into data, because
     * setIsRecoed is what assigns ordio_url. If formatting throws, the trace is printed and data
     * is left as it was.
     */
    public Response.Listener<String> reqDownloadSuccessListener(final String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                saveDownloadedAudio(s);
            }

            public void saveDownloadedAudio(String s) {

                dialogDismiss();
                RecordButtonUtil btnUtil = new RecordButtonUtil(null);
                try {
                    setIsRecoed(btnUtil.formatDuration(s), ordio_path, url);
                    data.setOrdio_path(ordio_path);
                    data.setOrdio_url(ordio_url);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * When the permission is already held, the picker starts at once. Otherwise getPermission
     * starts the request and its granted callback starts the same picker with the same request
     * code. Either way the choice comes back through onActivityResult.
     */
    protected void pickContact(int request) {
        if (getPermission(Manifest.permission.READ_CONTACTS, request)) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, request);
        }
    }

    /**
     * On API 22 and below, permissions are granted at install time, so this returns true without
     * checking. Above that, the answer comes from b.a for the single permission.
     */
    private boolean hasNeedPermission(String permission) {
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        } else {
            return b.a(mContext, new String[]{permission}) ? true : false;
        }
    }

    /**
     * Returns true when the permission is held. When it is not, it starts a request and returns
     * false at once, so the caller launches nothing itself. The registered PermissionListener
     * launches the contact picker on grant only for READ_CONTACTS and does nothing on denial.
     */
    private boolean getPermission(final String permission, final int requestCode) {
        boolean has = hasNeedPermission(permission);
        if (!has) {
            c
                    .a(this)
                    .a(new String[]{permission})
                    .b("request all permission")
                    .a(new PermissionListener() {
                        @Override
                        public void permissionGranted() {
                            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, requestCode);
                            }
                        }

                        @Override
                        public void permissionDenied() {

                        }
                    })
                    .a();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes the coupon and restores the undiscounted total: service price, plus the tip if a tip
     * string is set, plus the surcharge total. For example, 20 + 5 + 3 shows 28. The stored
     * service_price_after is the raw double text, such as "28.0", not the df format. The coupon
     * id, coupon and amount are then cleared so the tip watcher stops subtracting a discount.
     */
    private void beNormal() {
        tv_coupon.setText(getString(R.string.input_coupon_code));
        l_discount.setVisibility(View.GONE);
        tv_service_fee.setText(CurrencyFormat.getCurrencySymbol(mContext)
                + df.format(Double.parseDouble(data.getService_price())));
        double total = Double.parseDouble(data.getService_price());
        if (!TextUtils.isEmpty(data.getTipsStr())) {
            total = total + data.getTips();

        }
        if (!TextUtils.isEmpty(data.getSurchargeTotal())) {
            total = total + Double.parseDouble(data.getSurchargeTotal());
        }
        tv_need_topay.setText(CurrencyFormat.getCurrencySymbol(mContext)
                + df.format(total));
        data.setService_price_after(total + "");
        data.setCouponid("");
        data.setCoupon(null);
        data.setCouponAmount(null);
    }

    /**
     * Records the coupon and, when shouldShow is true, shows the discount and new total. The total
     * is the discounted service price, plus the tip if set, plus the surcharge, and it is stored
     * formatted as service_price_after.
     */
    private void setCouponId(Coupon coupon, boolean shouldShow) {
        data.setCouponid(coupon.getCoupon_id());
        data.setCoupon(coupon);
        tv_coupon.setText(coupon.getName());
        if (shouldShow) {
            l_discount.setVisibility(View.VISIBLE);
            // Type "1" is a fixed amount, and only the service part is clamped at zero: service 20
            // with amount 25 gives 0, and a tip of 5 then makes 5. Otherwise the discount field is
            // treated as a percentage kept: service 20 with discount 80 gives 20 × (1 − 0.8) = 4
            // off, so 16 before the tip and surcharge.
            if (data.getCoupon().getType().equals("1")) {
                double discount = Double.parseDouble(coupon.getAmount());
                data.setCouponAmount(coupon.getAmount());
                tv_discount.setText("- " + CurrencyFormat.getCurrencySymbol(mContext)
                        + df.format(discount));
                double total = Double.parseDouble(data.getService_price())
                        - discount;
                if (total < 0) {
                    total = 0;
                }
                if (!TextUtils.isEmpty(data.getTipsStr())) {
                    total = total + data.getTips();

                }
                if (!TextUtils.isEmpty(data.getSurchargeTotal())) {
                    total = total + Double.parseDouble(data.getSurchargeTotal());
                }
                tv_need_topay.setText(CurrencyFormat.getCurrencySymbol(mContext)
                        + df.format(total));
                data.setService_price_after(df.format(total));
            } else {
                double t = Double.parseDouble(data.getService_price());
                double discount = t
                        * (1 - Double.parseDouble(coupon.getDiscount()) * 0.01);
                data.setCouponAmount(discount + "");
                double total = Double.parseDouble(data.getService_price())
                        - discount;
                if (!TextUtils.isEmpty(data.getTipsStr())) {
                    total = total + data.getTips();

                }
                if (!TextUtils.isEmpty(data.getSurchargeTotal())) {
                    total = total + Double.parseDouble(data.getSurchargeTotal());
                }
                tv_discount.setText("- " + CurrencyFormat.getCurrencySymbol(mContext)
                        + df.format(discount));
                tv_need_topay.setText(CurrencyFormat.getCurrencySymbol(mContext)
                        + df.format(total));
                data.setService_price_after(df.format(total));
            }
        }
    }

    /**
     * 文本监听器,监听小费输入框，金额为空时自动退位
     **/
    TextWatcher textWatcher = new TextWatcher() {
        // Total payable after each tip edit: service price plus tip, minus any stored coupon
        // amount, plus the surcharge. For example, 20 + 5 − 4 + 3 = 24.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The catch-all means an unparsable service price, such as an empty one, leaves the
        // displayed total unchanged instead of failing the edit.
        public void afterTextChanged(Editable s) {
            try {
                // Puts the currency symbol back in front of the tip box after the else branch
                // below cleared it.
                if (TextUtils.isEmpty(tv_tips_icon2.getText().toString())) {
                    tv_tips_icon2.setText(CurrencyFormat.getCurrencySymbol(mContext));
                }
                String string = et_tips_fee.getText().toString();
                // Accepts digits with an optional fraction, such as "5" or "5.50". Partial or
                // signed text such as "5.", ".5" or "-1" falls to the else branch and counts as no
                // tip.
                boolean isNUM = string.matches("\\d+(\\.\\d+)?");
                if (!TextUtils.isEmpty(string) && isNUM) {
                    double tips = Double.parseDouble(string);
                    data.setTipsStr(string);
                    l_tips.setVisibility(View.VISIBLE);
                    tv_tips_fee.setText(CurrencyFormat.getCurrencySymbol(mContext)
                            + string);
                    data.setTips(tips);
                    double total = Double.parseDouble(data.getService_price())
                            + tips;
                    if (!TextUtils.isEmpty(data.getCouponAmount())) {
                        total = total - Double.parseDouble(data.getCouponAmount());
                    }
                    if (!TextUtils.isEmpty(data.getSurchargeTotal())) {
                        total = total + Double.parseDouble(data.getSurchargeTotal());
                    }
                    tv_need_topay.setText(CurrencyFormat
                            .getCurrencySymbol(mContext) + df.format(total));
                    data.setService_price_after(df.format(total));
                } else {
                    tv_tips_icon2.setText("");
                    l_tips.setVisibility(View.GONE);
                    data.setTipsStr(null);
                    // The tip is reset to 0 as well as the string, because handleBuydataResponse
                    // and parseSurchargeJson test getTips() against 0 rather than the string.
                    data.setTips(0);
                    double total = Double.parseDouble(data.getService_price());
                    if (!TextUtils.isEmpty(data.getCouponAmount())) {
                        total = total - Double.parseDouble(data.getCouponAmount());
                    }
                    if (!TextUtils.isEmpty(data.getSurchargeTotal())) {
                        total = total + Double.parseDouble(data.getSurchargeTotal());
                    }
                    tv_need_topay.setText(CurrencyFormat
                            .getCurrencySymbol(mContext) + df.format(total));
                    data.setService_price_after(df.format(total));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Tells the user the coupon cannot be changed. The callback does nothing, so dismissing it
     * only closes the dialog.
     */
    private void showPopRemind() {
        showRemindDialog(false, false, getString(R.string.ok), getString(R.string.ok), "", getString(R.string.coupon_not_valid), R.drawable.general_icon_popup_attention_red, new DialogSure.SureCallBack() {

            @Override
            public void dialogCall(boolean isOK) {

            }
        });
    }


    /**
     * Writes a chosen address to the pickup side when requestCode equals MAPREQUESTCODE1, and to
     * the delivery side for any other code. It sets the label, coordinates, address parts and
     * saved-address id, then calls getbuydata to re-price for the new distance.
     */
    public void setAdd(int requestCode, String add, String adddetail, double lat, double lon, int addId) {
        Logger.logInfo(addId + "");
        if (requestCode == MAPREQUESTCODE1) {
            tv_add_from.setText(add + adddetail);
            data.setLatbuy(lat + "");
            data.setLonbuy(lon + "");
            data.setBuyadd(add);
            data.setBuyadddetail(adddetail);
            data.setAddBuyId(addId);
        } else {
            tv_add_to.setText(add + adddetail);
            data.setLatsend(lat + "");
            data.setLonsend(lon + "");
            data.setSendadd(add);
            data.setSendadddetail(adddetail);
            data.setAddSendId(addId);
        }
        getbuydata();
    }

    /**
     * Hook that fetches price data. It runs after address changes, after a restored order, and
     * when the coupon is tapped before any distance is known; the base does nothing.
     */
    protected void getbuydata() {

    }

    /**
     * Handles the price reply, shaped as error plus data with service_price, a surcharge object
     * (total and list), distance, usetime and an optional deposit. A non-zero error goes to
     * ResponseErrorHandler. A missing required key throws JSONException, which dismisses the
     * dialog and leaves the remaining fields untouched.
     */
    public Response.Listener<JSONObject> reqSuccessListenerBuydata() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleBuydataResponse(jsonObject);
            }

            public void handleBuydataResponse(JSONObject jsonObject) {
                try {
                    dialogDismiss();
                    if (jsonObject.getInt("error") != 0) {
                        ResponseErrorHandler.handleError(jsonObject, BaseOrderActivity.this, true);
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        // The price is stored as the text of a double, so 18 becomes "18.0".
                        data.setService_price(String.valueOf(jsonObject
                                .getDouble("service_price")));
                        JSONObject surcharge = jsonObject.getJSONObject("surcharge");
                        // optString yields an empty string when total is absent, so the later
                        // isEmpty checks skip the surcharge.
                        data.setSurchargeTotal(surcharge.optString("total"));
                        // Parses the surcharge list before the total below is built.
                        // parseSurchargeJson writes its own figure to tv_need_topay, which this
                        // method then overwrites.
                        parseSurchargeJson(surcharge);
                        double total = Double.parseDouble(data.getService_price());
                        if (!TextUtils.isEmpty(data.getCouponid())) {
                            l_discount.setVisibility(TextView.VISIBLE);
                            tv_service_fee.setText(CurrencyFormat
                                    .getCurrencySymbol(mContext)
                                    + df.format(Double
                                    .parseDouble(data.getService_price())));
                            // Type "1" subtracts a fixed amount and clamps at zero. In the else
                            // branch, the percentage gives the price still payable: service 20
                            // with discount 80 makes the total 16 and shows 4 as the discount
                            // line. This is computed differently from setCouponId, which works out
                            // the amount taken off.
                            if (data.getCoupon().getType().equals("1")) {
                                double discount = Double.parseDouble(data.getCoupon()
                                        .getAmount());
                                tv_discount.setText("- " + CurrencyFormat
                                        .getCurrencySymbol(mContext)
                                        + df.format(discount));
                                total = total - discount;
                                if (total < 0) {
                                    total = 0;
                                }
                            } else {
                                // 折扣后应付的服务费
                                double discount = Double.parseDouble(data.getService_price())
                                        * Double.parseDouble(data.getCoupon()
                                        .getDiscount()) * 0.01;
                                tv_discount.setText("- " + CurrencyFormat
                                        .getCurrencySymbol(mContext)
                                        + df.format(Double
                                        .parseDouble(data.getService_price())
                                        - discount));
                                total = discount;
                            }
                            tv_need_topay.setText(CurrencyFormat
                                    .getCurrencySymbol(mContext) + df.format(total));
                            data.setService_price_after(df.format(total));
                        } else {
                            l_discount.setVisibility(TextView.GONE);
                            tv_need_topay.setText(CurrencyFormat
                                    .getCurrencySymbol(mContext)
                                    + df.format(Double.parseDouble(data
                                    .getService_price())));
                        }
                        // The surcharge is added first and the tip second, each time rewriting the
                        // total. For example, 16 + 3 surcharge + 5 tip = 24.
                        if (!TextUtils.isEmpty(data.getSurchargeTotal())) {
                            total = total + Double.parseDouble(data.getSurchargeTotal());
                            data.setService_price_after(df.format(total));
                            tv_need_topay.setText(CurrencyFormat
                                    .getCurrencySymbol(mContext) + df.format(total));
                        }
                        if (data.getTips() != 0) {
                            total = total + data.getTips();
                            data.setService_price_after(df.format(total));
                            tv_need_topay.setText(CurrencyFormat
                                    .getCurrencySymbol(mContext) + df.format(total));
                        }
                        tv_service_fee.setText(CurrencyFormat
                                .getCurrencySymbol(mContext)
                                + df.format(Double.parseDouble(data
                                .getService_price())));

                        data.setDistance(String.valueOf(jsonObject
                                .getDouble("distance")));
                        data.setUsetime(String.valueOf(jsonObject
                                .getDouble("usetime")));
                        // Deposit falls back to 0.0 when the reply omits it, unlike distance and
                        // usetime, which must be present.
                        data.setDeposit(jsonObject.optDouble("deposit", 0.0));

                        // The label is the service fee title, a line break, the distance and its
                        // unit, such as "…\n3.2km" when the unit string is "km".
                        tv_distance.setText(getString(R.string.service_fee)
                                + "\n" + data.getDistance()
                                + getString(R.string.distance_unit));
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Turns each surcharge entry into a StringRecord: key is type, value is type_text, label is
     * amount, hint is adjust_id and detail is is_commission. The list goes into data. The
     * surcharge frame is shown and sized only when the list is non-empty; an empty list leaves the
     * frame's visibility as it was.
     */
    private void parseSurchargeJson(JSONObject jsonObject) {
        ArrayList<StringRecord> list = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            StringRecord record = new StringRecord();
            record.setKey(array.optJSONObject(i).optString("type"));
            record.setValue(array.optJSONObject(i).optString("type_text"));
            record.setLabel(array.optJSONObject(i).optString("amount"));
            record.setHint(array.optJSONObject(i).optString("adjust_id"));
            record.setDetail(array.optJSONObject(i).optString("is_commission"));
            list.add(record);
        }

        data.setSurchargeListEntityList(list);
        if (list.size() > 0) {
            // The list view and layout params are looked up on the first non-empty list and then
            // reused on later replies.
            if (surListView == null) {
                surListView = (ListView) findViewById(R.id.lv_l_surcharge);
            }
            surAdapter = new SurchargeAdapter(mContext,
                    data.getSurchargeListEntityList(), 1);
            if (frameParams == null) {
                frameParams = (LinearLayout.LayoutParams) l_surcharge.getLayoutParams();
            }

            l_surcharge.setVisibility(View.VISIBLE);
            // The frame height is one row (text size plus twice the padding) plus a divider for
            // each extra row. With rows of 44 px, three items and 1 px dividers, that is 44 + 2 ×
            // 1 = 46.
            int itemHeight = (int) (getResources().getDimension(R.dimen.text_size_14) + getResources().getDimension(R.dimen.tv_padding_15) * 2);
            int surListCount = surAdapter.getCount();
            frameParams.height = itemHeight + (surListCount - 1) * surListView.getDividerHeight();
            l_surcharge.setLayoutParams(frameParams);

            // This interim total is service plus tip plus any stored coupon amount.
            // handleBuydataResponse replaces tv_need_topay right after this returns.
            double total = Double.parseDouble(data.getService_price());
            if (data.getTips() != 0) {
                total = total + data.getTips();
            }
            if (!TextUtils.isEmpty(data.getCouponAmount())) {
                total = total + Double.parseDouble(data.getCouponAmount());
            }
            tv_need_topay.setText(CurrencyFormat.getCurrencySymbol(mContext)
                    + df.format(total));
            surListView.setAdapter(surAdapter);
        }
    }

    /**
     * Each of the three radio ids sets its own reminder text; other ids change nothing. After the
     * listener is attached, the first child is checked, which fires the listener once and shows
     * the first reminder.
     */
    private void initRadioChange() {
        tv_radio_remind = (TextView) findViewById(R.id.tv_radio_remind);

        l_radio = (RadioGroup) findViewById(R.id.l_radio);
        l_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_1:
                        tv_radio_remind.setText(getString(R.string.o_radio_remind_1));
                        break;

                    case R.id.radio_2:
                        tv_radio_remind.setText(getString(R.string.o_radio_remind_2));
                        break;
                    case R.id.radio_3:
                        tv_radio_remind.setText(getString(R.string.o_radio_remind_3));
                        break;
                    default:
                        break;
                }
            }
        });
        ((RadioButton) findViewById(l_radio.getChildAt(0).getId())).setChecked(true);
    }

    /**
     * Rebuilds the tag grid from the server labels, or hides it when there are none. An empty
     * array leaves tagsData as it was. Arrays.asList wraps the array as a fixed-size list.
     */
    public void setTagData(String[] momoLables) { // 服务端返回tab数据
        gird_hot.removeAllViews();
        if (momoLables.length > 0) {
            tagsData = Arrays.asList(momoLables);
            gird_hot = (TipsView) findViewById(R.id.gird_hot);
            gird_hot.initViews(tagsData,
                    new TipsView.OnItemClick() {

                        // A tag tap appends to the title. An empty title gets the bare tag, a
                        // title without ":" gets ":tag", and a title with ":" gets ",tag". For
                        // example, "Coffee" then "hot" then "large" becomes "Coffee:hot,large".
                        @Override
                        public void onClick(int position) {
                            if (!TextUtils.isEmpty(tv_title.getText().toString())) {
                                if (tv_title.getText().toString().contains(":")) {
                                    tv_title.append("," + tagsData.get(position));
                                } else {
                                    tv_title.append(":" + tagsData.get(position));
                                }
                            } else {
                                tv_title.append(tagsData.get(position));
                            }
                        }
                    }, this.getResources().getDisplayMetrics().widthPixels, R.layout.item_text, 3);
            gird_hot.setVisibility(View.VISIBLE);
        } else {
            gird_hot.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the voice note row with its duration text, hides the record button and stores the
     * duration in data. It also assigns the path and URL fields that the download listener then
     * copies into data.
     */
    private void setIsRecoed(String s, String path, String url) {
        tv_audio.setText(s);
        data.setOrdio_time(s);
        ordio_path = path;
        btn_ordio.setVisibility(View.GONE);
        findViewById(R.id.l_audio).setVisibility(View.VISIBLE);
        findViewById(R.id.line_radio).setVisibility(View.VISIBLE);
        ordio_url = url;
        dismissTagPage();
    }

    /**
     * UploadImage asks for a photo source here. The camera or gallery result returns through
     * onActivityResult on request code 0 or 1.
     */
    @Override
    public void ImgUpgGet(boolean isTake) {
        if (isTake) {
            // 拍照
            CameraHelper.captureImage(this);
        } else {
            // 从相册选取照片
            CameraHelper.pickImage(this);
        }
    }

    /**
     * Keeps the image divider opposite to the upload button: the divider is hidden while the
     * button shows and shown while it is hidden.
     */
    @Override
    public void uploadButtonVisibility(int state) {
        btn_uploadimg.setVisibility(state);
        if (state == View.VISIBLE) {
            findViewById(R.id.line_img).setVisibility(View.GONE);
        } else {
            findViewById(R.id.line_img).setVisibility(View.VISIBLE);
        }
    }

    /************************************************************************************
     *
     * 网络请求相关代码
     **
     ***********************************************************************************
     */
    public Response.Listener<JSONObject> reqImgSuccessListener() {
        // Handles the image upload reply: data.url is paired with the thumb_path held at reply
        // time. The error code is read before the dialog is dismissed, so a reply without it lands
        // in the catch, which also dismisses.
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                handleImgResponse(jsonObject);
            }

            public void handleImgResponse(JSONObject jsonObject) {
                try {
                    int error = jsonObject.getInt("error");
                    dialogDismiss();
                    if (error != 0) {
                        ResponseErrorHandler.handleError(jsonObject, BaseOrderActivity.this, true);
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        String path = jsonObject.getString("url");
                        uploadImage.setImg(thumb_path, path);
                        dismissTagPage();
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles the order creation reply. Success stores the parsed order in the application,
     * records orderId, sets isPay and shows the payment popup. Whatever the popup reports, its
     * callback opens the order detail for the returned id and finishes this screen. The pay button
     * is re-enabled before any branch, since isInServiceArea disabled it.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleOrderResponse(jsonObject);
            }

            public void handleOrderResponse(final JSONObject jsonObject) {
                try {
                    int error = jsonObject.getInt("error");
                    dialogDismiss();
                    btn_pay.setEnabled(true);
                    if (error != 0) {
                        ResponseErrorHandler.handleError(jsonObject, BaseOrderActivity.this, true);
                    } else {
                        Logger.logInfo("data+" + jsonObject.toString());
                        BuyOrderEntity order = BuyOrderEntity.parse(jsonObject.getJSONObject("data"));
                        KMApplication.getInstance().addOrderInfoItem(order);
                        orderId = order.getOrder_id();
                        isPay = true;
                        PopPay popPay = new PopPay("1", BaseOrderActivity.this, order,
                                new PopPay.PayCallBack() {
                                    @Override
                                    public void payCallBack(boolean isSuccess, String order_id) {
                                        Intent intent = new Intent(BaseOrderActivity.this, ActivityOrderDetail.class);
                                        intent.putExtra("data", order_id);
                                        BaseOrderActivity.this.startActivity(intent);
                                        finish();
                                    }
                                });
                        popPay.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    btn_pay.setEnabled(true);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The tip and terms rows are shown only when data.show is 1; a missing or other value hides
     * them. A reply without data throws and leaves the rows as they were.
     */
    public Response.Listener<JSONObject> tipsSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleTipsResponse(jsonObject);
            }

            public void handleTipsResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("data").optInt("show", 0) == 1) {
                        mTipsLayout.setVisibility(View.VISIBLE);
                        mTipsTermsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTipsLayout.setVisibility(View.GONE);
                        mTipsTermsLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * A failed tips request hides both tip rows, so the tip input is not offered without
     * confirmation from the server.
     */
    public Response.ErrorListener tipsFailListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mTipsLayout.setVisibility(View.GONE);
                mTipsTermsLayout.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Dispatches returned results in turn: contact picks, the coupon choice, a map address, then a
     * camera or gallery image. Each branch tests its own codes, and super is called at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        if (imageReturnedIntent == null) {
            Logger.logDebug("Result requestCode: " + requestCode + ",resultCode:" + resultCode + ",data: null");
        } else {
            Logger.logDebug("Result requestCode: " + requestCode + ",resultCode:" + resultCode + ",data" + imageReturnedIntent.toString());
        }
        // The returned contact URI is queried and only its first row is read. The phone comes from
        // AppUtils and the name from DISPLAY_NAME. Code 120 fills the delivery contact here; code
        // 121, below, fills the sender.
        if (resultCode == RESULT_OK && (requestCode == PICK_CONTACT_RESULT)) {
            Cursor c = getContentResolver().query(
                    imageReturnedIntent.getData(), null, null, null, null);
            if (c.moveToFirst()) {
                String phone = AppUtils.getContactPhone(this, c);
                String name = c.getString(c
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                tv_phone.setText(phone);
                tv_name.setText(name);
            }
            c.close();

        }
        if (resultCode == RESULT_OK && (requestCode == PICK_CONTACT_RESULT_1)) {
            Cursor c = getContentResolver().query(
                    imageReturnedIntent.getData(), null, null, null, null);
            if (c.moveToFirst()) {
                String phone = AppUtils.getContactPhone(this, c);
                String name = c.getString(c
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                tv_phone_from.setText(phone);
                tv_name_from.setText(name);
            }
            c.close();

        }
        // A "nodata" extra means the user cleared the coupon, so beNormal removes it. Otherwise
        // the serialized Coupon under "result" is applied with its discount shown.
        if (resultCode == NewBuyActivity.COUPONRESULT
                && requestCode == NewBuyActivity.COUPONREQUEST) {
            if (imageReturnedIntent.hasExtra("nodata")) {
                beNormal();
            } else {
                Coupon coupon = (Coupon) imageReturnedIntent
                        .getSerializableExtra("result");
                setCouponId(coupon, true);
            }
        }

        // A null intent returns at once, which also skips the image branch and the super call.
        // Missing extras fall back to 0.0 coordinates and address id 0.
        if (resultCode == MAPRESULTCODE) {
            if (imageReturnedIntent == null) {
                return;
            }

            mapLat = imageReturnedIntent.getDoubleExtra("lat", 0.0);
            mapLon = imageReturnedIntent.getDoubleExtra("lon", 0.0);
            String address = imageReturnedIntent.getStringExtra("add");
            String adddetail = imageReturnedIntent.getStringExtra("adddetail");
            int addId = imageReturnedIntent.getIntExtra("add_id", 0);
            setAdd(requestCode, address, adddetail, mapLat, mapLon, addId);

        }
        // 拍照或相册选图的返回
        if (requestCode == 1
                || requestCode == 0) {
            // A null image file ends the method without uploading and without calling super.
            if (CameraHelper.getImageFile(this, requestCode, resultCode, imageReturnedIntent) == null) {
                return;
            } else {
                thumb_path = CameraHelper.getThumbPath();
            }

            // The upload is tagged "BaseOrderActivity", the same tag onDestroy cancels. Any
            // earlier dialog is closed before the uploading progress dialog is shown.
            KMApplication.getInstance().uploadFile("BaseOrderActivity",
                    mContext, new File(thumb_path),
                    reqImgSuccessListener(), reqErrorListener());
            dialogDismiss();
            dialog = CustomProgress.show(this, getString(R.string.uploading),
                    false, null);

        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }


    /**
     * Shared failure handler for downloads, uploads, hot tags and other requests. It closes the
     * progress dialog, re-enables pay and shows a network error toast.
     */
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogDismiss();
                btn_pay.setEnabled(true);
                ToastUtils.showMessageOnce(BaseOrderActivity.this,
                        getString(R.string.network_error1));
            }
        };
    }


    /**
     * Closes the shared progress dialog only if it exists and is showing, so it can be called
     * whether or not a dialog is up.
     */
    public void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The coupon tap is checked in order: locked coupon, login (token and phone), both
        // addresses, then a known distance. Without a distance it only fetches prices, so the list
        // opens on a later tap. The list receives the current coupon id, order type "1" and the
        // service fee.
        switch (view.getId()) {
            case R.id.tv_coupon:
                if (!isCouponValid) {
                    showPopRemind();
                    break;
                }
                if (TextUtils.isEmpty(KMApplication.getInstance().getToken())
                        || TextUtils.isEmpty(KMApplication.getInstance()
                        .getUserInfo().getUserPhone())) { // 没有登录
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (TextUtils.isEmpty(data.getBuyadd())
                            || TextUtils.isEmpty(data.getSendadd())) { // 未选取收送货地址
                        ToastUtils.showMessageOnce(this, getString(R.string.select_address));
                    } else {

                        if (TextUtils.isEmpty(data.getDistance())) {
                            getbuydata();
                        } else {

                            intent = new Intent(BaseOrderActivity.this,
                                    ActivityCupon.class);
                            intent.putExtra("select", "select");
                            intent.putExtra("couponid", data.getCouponid());
                            intent.putExtra("order_type", "1");
                            intent.putExtra("service_fee",
                                    data.getService_price());
                            startActivityForResult(intent, COUPONREQUEST);
                        }
                    }
                }
                break;
            // Only the delivery contact is picked from this screen's own button; code 121 for the
            // sender is left to callers of pickContact.
            case R.id.btn_tell_list:
                pickContact(PICK_CONTACT_RESULT);
                break;

            case R.id.btn_ordio:
                newPopRadio.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                break;

            case R.id.btn_uploadimg:
                uploadImage.uploadImg(0);
                break;
            case R.id.tv_audio:
                newPopRadio.playAudio();
                break;
            // After confirmation, the audio row and its divider are hidden, the record button is
            // shown again, and the activity's path and URL fields are emptied.
            case R.id.btn_audio_delete:
                showRemindDialog(true, false, getString(R.string.cancel),
                        getString(R.string.confirm),
                        getString(R.string.notice),
                        getString(R.string.o_voice_del_remind),
                        R.drawable.general_icon_popup_attention_red, new DialogSure.SureCallBack() {

                            @Override
                            public void dialogCall(boolean isOK) {
                                if (isOK) {
                                    findViewById(R.id.l_audio).setVisibility((View.GONE));
                                    findViewById(R.id.line_radio).setVisibility(View.GONE);
                                    btn_ordio.setVisibility(View.VISIBLE);
                                    ordio_path = "";
                                    ordio_url = "";
                                    Toast.makeText(BaseOrderActivity.this,
                                            getString(R.string.audio_deleted),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                break;
            // Opens the web domain's terms page, passing the user token.
            case R.id.tv_remind_click:
                WebViewLauncher.openWebView(BaseOrderActivity.this,
                        KMApplication.getInstance().getWebDomain()
                                + "about/tnc", KMApplication
                                .getInstance().getToken(), "");
                break;
            case R.id.btn_rules_web:

                WebViewLauncher.openWebView(BaseOrderActivity.this,
                        KMApplication.getInstance().getWebDomain()
                                + "pricelist", KMApplication
                                .getInstance().getToken(), "");
                break;

            // Reveals the price rules link and the cost breakdown and removes the arrow drawable.
            // The scroll is posted so it runs after layout includes the newly visible views;
            // scrolling immediately would use the old content height.
            case R.id.btn_show_detail:

                findViewById(R.id.btn_rules_web).setVisibility(View.VISIBLE);
                findViewById(R.id.l_count_detail).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btn_show_detail)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView) findViewById(R.id.l_scroll)).fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                break;
            // Pay is checked in order: title, both addresses, login, delivery contact name and
            // phone, then the sender name and phone only while the sender block is visible. The
            // pickup and delivery coordinates are then parsed from data and passed to the service
            // area check.
            case R.id.btn_pay:
                if (TextUtils.isEmpty(tv_title.getText().toString())) {
                    ToastUtils.showMessageOnce(this, getString(R.string.please_input_item_name));
                    return;
                }
                if (TextUtils.isEmpty(data.getBuyadd())
                        || TextUtils.isEmpty(data.getSendadd())) { // 未选取收送货地址
                    ToastUtils.showMessageOnce(this, getString(R.string.input_detail_address));
                    return;
                }
                if (TextUtils.isEmpty(KMApplication.getInstance().getToken())
                        || TextUtils.isEmpty(KMApplication.getInstance()
                        .getUserInfo().getUserPhone())) { // 没有登录
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (TextUtils.isEmpty(tv_name.getText().toString())
                        || TextUtils.isEmpty(tv_phone.getText().toString())) {
                    ToastUtils.showMessageOnce(this, getString(R.string.deliver_end_no_contact));
                    return;
                }
                if (findViewById(R.id.l_from_contact).getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_name_from.getText().toString())) {
                    ToastUtils.showMessageOnce(this, getString(R.string.input_sender_name));
                    return;
                }
                if (findViewById(R.id.l_from_contact).getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_phone_from.getText().toString())) {
                    ToastUtils.showMessageOnce(this, getString(R.string.input_sender_name));
                    return;
                }
                //验证是否在配送范围内
                mapLat = Double.parseDouble(data.getLatbuy());
                mapLon = Double.parseDouble(data.getLonbuy());
                isInServiceArea(new BBTLatLng(mapLat, mapLon), new BBTLatLng(Double.parseDouble(data.getLatsend()), Double.parseDouble(data.getLonsend())), data.getBaseOrderType());
                break;
            default:
                break;
        }
    }

    /**
     * Shared by setDialog and showRemindDialog. setDialog replaces it with a new instance each
     * time, while showRemindDialog reuses whatever instance is there.
     */
    DialogSure dialogSure;

    /**
     * 验证是否在服务范围内
     */
    private void isInServiceArea(BBTLatLng pointStart, BBTLatLng pointEnd, String type) {
        // A local dialog shadows the dialogSure field. The city's service polygon is loaded for
        // the current city short name, and both points are tested against it.
        DialogSure dialog = new DialogSure(mContext);
        ArrayList<BBTLatLng> inRegionList = KMApplication.getInstance().getCityManager().loadCityDescription(KMApplication.getInstance().getCityShortName()).getCoordinatesList();//获取城市多边形有效区域列表
        boolean isSend = GeoUtils.isPointInPolygon(pointStart, inRegionList);//判断坐标起点是否在城市有效服务范围内
        boolean isReceive = GeoUtils.isPointInPolygon(pointEnd, inRegionList);//判断坐标终点是否在城市有效服务范围内
        // An out-of-area start point picks its message by order type; a type other than the three
        // codes sets no content before show. An out-of-area end point gets the receive message.
        // When both are outside, the end message is set on the same dialog.
        if (!isSend) {//起点不在有效服务范围内
            if (BUY.equals(type)) {
                dialog.setContent(false, true, "", mContext.getString(R.string.confirm), mContext.getString(R.string.remark), mContext.getString(R.string.buy_no_in_server_area), 0);
            } else if (SEND.equals(type)) {
                dialog.setContent(false, true, "", mContext.getString(R.string.confirm), mContext.getString(R.string.remark), mContext.getString(R.string.send_no_in_server_area), 0);
            } else if (TAKE.equals(type)) {
                dialog.setContent(false, true, "", mContext.getString(R.string.confirm), mContext.getString(R.string.remark), mContext.getString(R.string.take_no_in_server_area), 0);
            }
            dialog.show();
        }
        if (!isReceive) {//终点不在有效服务范围内
            dialog.setContent(false, true, "", mContext.getString(R.string.confirm), mContext.getString(R.string.remark), mContext.getString(R.string.receive_no_in_server_area), 0);
            dialog.show();
        }

        // The order is submitted only when both points are inside. Pay is then disabled until a
        // reply or error listener enables it again.
        if (isSend && isReceive) {//起点、终点均在配送范围之内
            loadOrder();  //提交订单
            btn_pay.setEnabled(false);
        }
    }

    /**
     * 提交订单
     */
    protected void loadOrder() {

    }

    /**
     * Asks whether to cancel the order. Confirming finishes the screen, and declining leaves it
     * open.
     */
    public void setDialog() {
        dialogSure = new DialogSure(this);
        dialogSure.setContent(true, getString(R.string.cancel), getString(R.string.ok), getString(R.string.cancel_order), getString(R.string.confirm_cancel_order), R.drawable.general_icon_popup_attention_red);
        dialogSure.setCallback(new DialogSure.SureCallBack() {

            @Override
            public void dialogCall(boolean isOK) {
                if (isOK) {
                    finish();
                }
            }
        });
        dialogSure.show();
    }

    /**
     * Does not call super, so back never closes the form directly. Before an order exists it asks
     * for confirmation; afterwards it opens the order detail for orderId and finishes.
     */
    @Override
    public void onBackPressed() {
        if (isPay) {
            Intent intent = new Intent(this, ActivityOrderDetail.class);
            intent.putExtra("data", orderId);
            startActivity(intent);
            finish();
        } else {
            setDialog();
        }
    }

    /**
     * Once an order exists, the home button does nothing here.
     */
    @Override
    public void onActionBarHomeClick() {
        if (!isPay) {
            setDialog();
        }
    }

    /**
     * Flips all six explain views between visible and gone together, keeping them in step with
     * isExplainShow. It ignores position and is inactive after an order exists.
     */
    @Override
    public void onActionBarItemClick(int position) {
        if (!isPay) {
            if (isExplainShow) {
                isExplainShow = false;
                findViewById(R.id.line_explain_1).setVisibility(View.GONE);
                findViewById(R.id.line_explain_2).setVisibility(View.GONE);
                findViewById(R.id.line_explain_3).setVisibility(View.GONE);
                findViewById(R.id.tv_explain_1).setVisibility(View.GONE);
                findViewById(R.id.tv_explain_2).setVisibility(View.GONE);
                findViewById(R.id.tv_explain_3).setVisibility(View.GONE);
            } else {
                isExplainShow = true;
                findViewById(R.id.line_explain_1).setVisibility(View.VISIBLE);
                findViewById(R.id.line_explain_2).setVisibility(View.VISIBLE);
                findViewById(R.id.line_explain_3).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_explain_1).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_explain_2).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_explain_3).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A successful hot-tag reply with a non-empty data array is parsed and passed to setHottag; an
     * empty array leaves the hook uncalled. Pay is re-enabled here as well.
     */
    public Response.Listener<JSONObject> reqHottagSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleHottagResponse(jsonObject);
            }

            public void handleHottagResponse(JSONObject jsonObject) {
                try {
                    int error = jsonObject.getInt("error");
                    dialogDismiss();
                    btn_pay.setEnabled(true);
                    if (error != 0) {
                        ResponseErrorHandler.handleError(jsonObject, BaseOrderActivity.this, true);
                    } else {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            setHottag(BeanOrderHotTag.parse(array));
                        }
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    btn_pay.setEnabled(true);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Closes any open dialog and shows a cancelable loading dialog, then requests hot tags for the
     * order, type and channel ids.
     */
    protected void getHottag(String order_id, String type_id, String channel_id) {
        dialogDismiss();
        dialog = CustomProgress.show(this, getString(R.string.loading), true,
                null);
        KMApplication.getInstance().getHottag(order_id, mContext, type_id, channel_id, reqHottagSuccessListener(),
                reqErrorListener());
    }

    /**
     * Hook that receives parsed hot tags; the base ignores them.
     */
    protected void setHottag(List<BeanOrderHotTag> beanOrderHotTags) {

    }

    /**
     * Saves only the uploaded image list, under "imglist". onRestoreInstanceState hands it back to
     * the image strip.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("imglist", uploadImage.getSrcList());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        uploadImage.setHisData(savedInstanceState.getStringArray("imglist"));
    }

    /**
     * Creates the shared dialog on first use and reuses it afterwards. Each call replaces the
     * content and callback, so calling it while a reminder is showing overwrites the first
     * callback.
     */
    public void showRemindDialog(boolean dismissable, boolean showCancel, String cancel, String ok, String title, String info, int iconId, DialogSure.SureCallBack callBack) {
        if (dialogSure == null) {
            dialogSure = new DialogSure(this);
        }
        dialogSure.setContent(dismissable, showCancel, cancel, ok, title, info, iconId);
        dialogSure.setCallback(callBack);
        dialogSure.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels queued requests carrying this tag, including the image upload started in
        // onActivityResult, so their listeners do not touch views after the screen is destroyed.
        VolleyRequestUtil.cancelRequestsByTag("BaseOrderActivity");
        super.onDestroy();
    }
}
