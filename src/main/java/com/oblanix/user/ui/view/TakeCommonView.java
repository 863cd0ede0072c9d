/*
 * A reusable pickup-order form: it inflates a layout, fills it with defaults, location data or a
 * past order, and collects two addresses, an item name, goods type, price range, receipt choice
 * and coupon into one BuyEntity. Any change of either address or the receipt switch goes through
 * getTakedata, which asks the application object for a price and distance quote; the Volley
 * success listener writes the quote back into the entity and recomputes any coupon discount.
 * Address and coupon pickers are started with startActivityForResult on the host Activity, which
 * hands results back through setAdd and setCouponId. The Next button validates the form and passes
 * the finished entity to NextClickListener.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.PoiInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.AppGlobalConfig;
import com.oblanix.user.network.Entity.AddDetail;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.Coupon;
import com.oblanix.user.network.Entity.GoodsType;
import com.oblanix.user.network.Entity.PriceRange;
import com.oblanix.user.network.Entity.SelectIconEntity;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityPoiSelect;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSelectIcon;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.pop.PopSelect;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TakeCommonView implements OnClickListener
{
    /**
     * Request codes for the two address pickers; setAdd compares against MAPREQUESTCODE1 to decide
     * which address a returned result fills.
     */
    public static int MAPREQUESTCODE1 = 1000, MAPREQUESTCODE2 = 1002;
    public static int MAPRESULTCODE = 1001;
    private LinearLayout btn_charge_detail;
    private Button btn_nextstep;
    private EditText et_buyadd, et_sendadd, et_title;
    private ImageView  btn_show_bill;
    private PopSelect                popSelect;
    private Dialog             dialog;
    private Context    context;
    private View       item;
    private TextView   b_tv_count;
    private TextView   b_tv_weight;


    private TextView  tv_addsend_bill, tv_after_coupon;
    private TextView  tv_buyadd, tv_coupon;
    private TextView  tv_sendadd;
    private TextView  tv_service_price;
    private TextView  tv_usetime;
    private Intent    intent;
    /**
     * True while the receipt switch is on; it is sent to the quote request and stored on the order
     * as "1" or "0", so flipping it triggers a new quote.
     */
    private boolean   isShowBill   = false;
    /**
     * Currently chosen price range and goods type. The picker callbacks update only these fields;
     * they are copied into data when Next is tapped.
     */
    private BeanSelect prierange;
    private SelectIconEntity           type;
    PoiInfo           poiInfo;
    /**
     * Cleared by setBtnEnable when the past order marks coupon_id as read-only; tapping the coupon
     * field then shows a notice instead of opening the picker.
     */
    boolean           isCouponValid = true;
    /**
     * Pattern "#####.##" prints at most two decimals and drops trailing zeros, so 16.0 becomes
     * "16" and 13.5 stays "13.5".
     */
    DecimalFormat     df;
    private DialogSure         dialogSure;
    private DialogSelectIcon   dialogSelectIcon;

    /**
     * Receives both the login prompt (null entity) and the finished order from onClick.
     */
    private NextClickListener  clickListener;

    /**
     * Looked up lazily the first time the receipt switch turns on, so it stays null until then;
     * code that hides it relies on isShowBill being true only after that lookup.
     */
    private LinearLayout l_take_bill;

    /** 下单的订单信息实体 */
    private BuyEntity data;
    
    /** 
     * 构造方法
     */
    public TakeCommonView(PoiInfo poiInfo,Context context, NextClickListener clickListener) 
    {
        // Only stores the arguments; no views exist until getView is called, so every other public
        // method depends on getView having run first.
        this.context = context;
        this.clickListener = clickListener;
        this.poiInfo = poiInfo;
        this.data = new BuyEntity();
    }

    /**
     * Each call inflates a fresh layout and rebinds all view fields and popups, so earlier views
     * stop being updated.
     */
    public View getView()
    {
        item = LayoutInflater.from(context).inflate(R.layout.take_common_view, null);
        initUI();
        return item;
    }

    private void initUI()
    {
        // The formatter is built here and not in the constructor, so coupon maths in setCouponId
        // or the quote listener needs getView to have run.
        df = new DecimalFormat("#####.##");
        
        GoodsType gt;
        // Default goods type: with more than two configured types the second one (index 1) is
        // used, otherwise the first. For example, three types give index 1 and two types give
        // index 0.
        if(AppGlobalConfig.getGoodsType().length>2)
            gt = AppGlobalConfig.getGoodsType()[1];
        else
            gt = AppGlobalConfig.getGoodsType()[0];

        type = new SelectIconEntity(gt.getValue(),0,gt.getId(),gt.getImg());
        
        // The default price range is the first one loaded by the city manager; the array must hold
        // at least one entry.
        PriceRange pr = KMApplication.getInstance().getCityManager().loadPriceRanges()[0];
        
        prierange = new BeanSelect(pr.getId()+"", pr.getValue());
        
        data.setType(type);
        data.setPriceRange(prierange);
        
        et_buyadd = (EditText) item.findViewById(R.id.et_bugadd);
        tv_buyadd = (TextView) item.findViewById(R.id.tv_buyadd);
        et_sendadd = (EditText) item.findViewById(R.id.et_sendadd);
        tv_sendadd = (TextView) item.findViewById(R.id.tv_sendadd);
        
        ((TextView) item.findViewById(R.id.tv_remind_top)).setText(context.getString(R.string.take_start_short_title));
        tv_buyadd.setText(context.getString(R.string.please_select_take_location));
        // The delivery address is prefilled from the current location only when it is set and is
        // not the literal text "null".
        if (KMApplication.getInstance().getLocationAddr() != null
                && !KMApplication.getInstance().getLocationAddr().equalsIgnoreCase("null"))
        {
            tv_sendadd.setText(KMApplication.getInstance().getLocationAddr());
            data.setSendadd(KMApplication.getInstance().getLocationAddr());
            data.setLatsend(KMApplication.getInstance().getLocationLat());
            data.setLonsend(KMApplication.getInstance().getLocationLon());
        }

        // A POI passed to the constructor prefills the pickup side; its address goes to the picker
        // text, its name to the detail field.
        if (poiInfo != null)
        {
            tv_buyadd.setText(poiInfo.address);
            et_buyadd.setText(poiInfo.name);
            data.setBuyadd(poiInfo.address);
            data.setLatbuy(String.valueOf(poiInfo.location.latitude));
            data.setLonbuy(String.valueOf(poiInfo.location.longitude));
        }
        
        tv_sendadd.setOnClickListener(this);
        tv_buyadd.setOnClickListener(this);
        btn_charge_detail = (LinearLayout) item.findViewById(R.id.btn_charge_detail);
        tv_after_coupon = (TextView) item.findViewById(R.id.tv_after_coupon);
        tv_coupon = (TextView) item.findViewById(R.id.tv_coupon);
        tv_coupon.setVisibility(View.VISIBLE);
        b_tv_count = (TextView) item.findViewById(R.id.b_tv_count);
        b_tv_weight = (TextView) item.findViewById(R.id.b_tv_weight);
        tv_service_price = (TextView) item.findViewById(R.id.tv_service_price);
        tv_usetime = (TextView) item.findViewById(R.id.tv_distance);
        btn_show_bill = (ImageView) item.findViewById(R.id.btn_show_bill);
        btn_nextstep = (Button) item.findViewById(R.id.btn_nextstep);
        et_title = (EditText) item.findViewById(R.id.et_title);

        // Every clickable element is routed to this class's onClick, which switches on the view
        // id.
        btn_charge_detail.setBackgroundResource(R.drawable.general_icon_arrow);
        btn_charge_detail.setOnClickListener(this);
        item.findViewById(R.id.btn_web_take).setOnClickListener(this);
        item.findViewById(R.id.btn_price_web).setOnClickListener(this);
        item.findViewById(R.id.btn_type_web).setOnClickListener(this);
        tv_coupon.setOnClickListener(this);
        btn_nextstep.setOnClickListener(this);
        btn_show_bill.setOnClickListener(this);
        b_tv_weight.setOnClickListener(this);
        b_tv_count.setOnClickListener(this);
        b_tv_weight.setText(gt.getValue());
        b_tv_count.setText(pr.getValue());
        // Asks for a quote right away; it only goes ahead when both a pickup and a delivery
        // latitude were filled above, for example from the location and from poiInfo.
        getTakedata();
        // The popups are created last; they are only needed once the user taps the goods type or
        // price range fields.
        initPop();
    }
    
    /**
     * 有对应历史单业务时的 页面数据设置
     * @param hisData 
     */
    public void setHisData(BuyOrderEntity hisData)
    {
        data.setTitile(hisData.getName());
        et_title.setText(data.getTitile());
        
        // Each address block is applied only when the past order has it; otherwise the defaults
        // from initUI remain.
        if(hisData.getDestination() != null)
        {
            AddDetail ad = hisData.getDestination();
            tv_sendadd.setText(ad.getAdd_detail_head());
            et_sendadd.setText(ad.getAdd_detail_del());
            data.setSendadd(ad.getAdd_detail_head());
            data.setLatsend(String.valueOf(ad.getLat()));
            data.setLonsend(String.valueOf(ad.getLon()));
        }
        if(hisData.getWheretobuy() != null)
        {
            AddDetail ad = hisData.getWheretobuy();
            tv_buyadd.setText(ad.getAdd_detail_head());
            et_buyadd.setText(ad.getAdd_detail_del());
            data.setBuyadd(ad.getAdd_detail_head());
            data.setLatbuy(String.valueOf(ad.getLat()));
            data.setLonbuy(String.valueOf(ad.getLon()));
        }
        // Receipt flag "1" turns the switch on in the same way onClick does, including the lazy
        // lookup of the receipt views, and shows the delivery address plus its detail with spaces
        // removed.
        if(hisData.getIs_receipt() !=null && hisData.getIs_receipt().equals("1"))
        {
            isShowBill = true;
            if(l_take_bill == null){
                l_take_bill = (LinearLayout) item.findViewById(R.id.l_take_bill);
                tv_addsend_bill = (TextView) item.findViewById(R.id.tv_addsend_bill);
            }
            
            l_take_bill.setVisibility(View.VISIBLE);
            tv_addsend_bill.setText(data.getSendadd() + et_sendadd.getText().toString().replace(" ", ""));
            btn_show_bill.setImageResource(R.drawable.payment_btn_switch_open);
        }
        
        // The past goods type is used only when its numeric id is no greater than the number of
        // configured types; parseInt throws on a non-numeric or null id. The icon is passed as
        // null.
        if(AppGlobalConfig.getGoodsType() != null && Integer.parseInt(hisData.getGoods_type())<=AppGlobalConfig.getGoodsType().length)
        {
            type = new SelectIconEntity(hisData.getGoods_type_txt(),0,Integer.parseInt(hisData.getGoods_type()),null);
            data.setType(type);
            b_tv_weight.setText(data.getType().getTv());
            data.setType(type);
        }
        
        // The price range is used only when its id is present and no greater than the number of
        // configured ranges. For example, id "3" with four ranges is accepted and id "5" is not.
        if(!TextUtils.isEmpty(hisData.getItems_price_range_id()) && (AppGlobalConfig.getPriceRange() != null && Integer.parseInt(hisData.getItems_price_range_id()) <=AppGlobalConfig.getPriceRange().length)){
            prierange = new BeanSelect(hisData.getItems_price_range_id(), hisData.getItems_price_range());
            data.setPriceRange(prierange);
            b_tv_count.setText(data.getPriceRange().getName());
        }
        
        data.setCustom_id(hisData.getCustom_id());
        // A past coupon is attached with ischange false, so only its name and id are set; the
        // discounted price is computed later by the quote listener because couponid is now
        // non-empty.
        if(hisData.getCoupon_info() != null)
            setCouponId(hisData.getCoupon_info(), false);
        // A new quote is requested now that the coordinates and receipt flag may have changed; the
        // read-only locks are applied after it.
        getTakedata();
        if(hisData.getReadonly() != null){
            setBtnEnable(hisData.getReadonly());
        }
    }
    
    /**
     * 设置按钮置灰
     */
    private void setBtnEnable(ArrayList<String> strarry)
    {
        if(strarry.contains("name")) et_title.setEnabled(false);
        if(strarry.contains("startpoint")) {tv_buyadd.setEnabled(false);et_buyadd.setEnabled(false);}
        if(strarry.contains("endpoint")) {tv_sendadd.setEnabled(false);et_sendadd.setEnabled(false);}
        if(strarry.contains("weight_range")) b_tv_count.setEnabled(false);
        if(strarry.contains("goods_type")) b_tv_weight.setEnabled(false);
        if(strarry.contains("coupon_id")){
            isCouponValid = false;
            tv_coupon.setBackgroundResource(R.drawable.buy_icon_voucher_i);
            tv_coupon.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        
    }

    /**
     * 选择优惠卷后的回调
     */
    public void setCouponId(Coupon result,boolean ischange)
    {
        data.setCouponid(result.getCoupon_id());
        data.setCoupon(result);
        tv_coupon.setText(result.getName());
        if(ischange)
        {
            tv_after_coupon.setVisibility(View.VISIBLE);
            tv_after_coupon.setText(context.getString(R.string.price_unit_format1,data.getService_price()));
            tv_after_coupon.getPaint().setFlags(tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            
            double dec = 0 ;
            
            // Type "1" is a fixed amount taken off and clamped at zero: price 20 and amount 5 give
            // 15, amount 25 gives 0. Any other type is a percentage: price 20 and discount 80 give
            // 20 × 80 × 0.01 = 16.
            if(result.getType().equals("1"))
            {
                // Double.parseDouble throws if no quote has arrived yet and the service price is
                // still null; the coupon field's own checks require a distance first.
                dec = Double.parseDouble(data.getService_price()) - Double.parseDouble(result.getAmount());
                if(dec<0) dec = 0;
            }
            else
            {
                dec = Double.parseDouble(data.getService_price()) * Double.parseDouble(result.getDiscount()) * 0.01;
            }
            tv_service_price.setText(context.getString(R.string.price_unit_format1, df.format(dec)));
            data.setService_price_after(df.format(dec));
        }
    }

    /**
     * Removes the coupon: the shown price and the after-coupon price go back to the quoted price,
     * and both couponid and coupon are cleared, so the next quote skips the discount branch.
     */
    public void beNormal()
    {
        tv_coupon.setText(context.getString(R.string.use_coupon));
        tv_after_coupon.setVisibility(View.GONE);
        tv_service_price.setText(context.getString(R.string.price_unit_format1,data.getService_price()));
        data.setService_price_after(data.getService_price());
        data.setCouponid("");
        data.setCoupon(null);
    }

    /**
     * 优惠卷不可用 提示
     */
    private void showPopRemind()
    {
        // Shows a one-button notice that the coupon can't be changed; its callback does nothing.
        if (this.dialogSure == null)
        {
            // The dialog is built here and held in a local variable.
            DialogSure dialogSure = new DialogSure(context);
            dialogSure.setContent(false, false, context.getString(R.string.ok), context.getString(R.string.ok), "",
                            context.getString(R.string.coupon_not_valid), R.drawable.general_icon_popup_attention_red);
            dialogSure.setCallback(new DialogSure.SureCallBack()
            {

                @Override
                public void dialogCall(boolean flag)
                {
                }

            });
            dialogSure.show();
        }
        else
        {
            this.dialogSure.show();
        }
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_coupon: // 优惠卷选择页面

                // Checks run in order: coupon locked, not logged in, address missing, no quote
                // yet. Only when all of them pass is the coupon picker opened.
                if(!isCouponValid){
                    showPopRemind();
                    return;
                }
                
                if (TextUtils.isEmpty(KMApplication.getInstance().getToken()) || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone()))
                { // 请先登录
                    // With no token or phone number the listener gets a null entity instead of an
                    // order.
                    clickListener.showNext(true, null);
                    return;
                }
                
                if(TextUtils.isEmpty(data.getBuyadd()) || TextUtils.isEmpty(data.getSendadd())){
                    ToastUtils.showMessageOnce(context, context.getString(R.string.select_address));
                    return;
                }
                
                // With no distance yet it only requests a quote; the user has to tap again once
                // the quote has arrived.
                if(TextUtils.isEmpty(data.getDistance())) {
                    getTakedata();
                    return;
                }
                
                // The picker gets the current coupon id, order type "2" and the quoted fee. Its
                // result reaches the host Activity under BuyCommonView.COUPONREQUEST, and
                // setCouponId applies a chosen coupon. The context must be an Activity or the cast
                // fails.
                intent = new Intent(context, ActivityCupon.class);
                intent.putExtra("select", "select");
                intent.putExtra("couponid", data.getCouponid());
                intent.putExtra("order_type", "2");
                intent.putExtra("service_fee", data.getService_price());
                ((Activity)context).startActivityForResult(intent, BuyCommonView.COUPONREQUEST);
                break;
                
            case R.id.tv_buyadd:  // 地址选择
                // The picker opens at the current pickup coordinates, which may be null, and the
                // result comes back under MAPREQUESTCODE1.
                intent = new Intent(context, ActivityPoiSelect.class);
                intent.putExtra("lat", data.getLatbuy());
                intent.putExtra("lon", data.getLonbuy());
                intent.putExtra("isBuy", true);
                intent.putExtra("tag", "take");
                ((Activity)context).startActivityForResult(intent, MAPREQUESTCODE1);
                break;
                
            case R.id.tv_sendadd: // 地址选择
                intent = new Intent(context, ActivityPoiSelect.class);
                intent.putExtra("lat", data.getLatsend());
                intent.putExtra("lon", data.getLonsend());
                intent.putExtra("isBuy", false);
                intent.putExtra("tag", "take");
                ((Activity)context).startActivityForResult(intent, MAPREQUESTCODE2);
                break;
                
            case R.id.btn_charge_detail: //费用明细web页面
                WebViewLauncher.openWebView(context,
                                KMApplication.getInstance().getWebDomain() + "pricelist",
                                KMApplication.getInstance().getToken(), context.getString(R.string.price_list));
                break;

            case R.id.btn_type_web://跳转web页面 物品说明
                WebViewLauncher.openWebView(context,
                                KMApplication.getInstance().getWebDomain() + "about/faq/goods_type",
                                KMApplication.getInstance().getToken(), context.getString(R.string.item_type));
                break;
                
            case R.id.b_tv_weight: //弹出框 选择物品类型
                // The dialog opens with the current type's tag, and its callback changes only type
                // and the label.
                dialogSelectIcon.setContent(context.getString(R.string.select_product_type),R.drawable.general_icon_popup_bbtu,type.getTag());
                dialogSelectIcon.show();
                break;
                
            case R.id.btn_price_web://跳转web页面 物品价格
                WebViewLauncher.openWebView(context,
                                KMApplication.getInstance().getWebDomain() + "about/faq/items_price_range",
                                KMApplication.getInstance().getToken(),context.getString(R.string.items_total_price));
                break;
                
            case R.id.b_tv_count: //弹出popwindow选择物品价格
                // The price range popup is anchored to the bottom of the host window's decor view.
                popSelect.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
                
            case R.id.btn_nextstep://下一步
                // The item name is checked with all spaces removed, so a name made only of spaces
                // is rejected.
                if (TextUtils.isEmpty(et_title.getText().toString().replace(" ", "")))
                {
                    ToastUtils.showMessageOnce(context, context.getString(R.string.please_input_item_name));
                    return;
                }
                String badd = null, sadd = null;
                try
                {
                    // Builds a small JSON object by hand: endObject is not called and the closing
                    // brace is appended. For example, detail "Room 5" and address "A" give
                    // {"specific":"Room5","address":"A"}. If a JSONException is thrown, badd and
                    // sadd stay null.
                    badd = new JSONStringer().object().key("specific")
                            .value(et_buyadd.getText().toString().replace(" ", "")).key("address")
                            .value(data.getBuyadd()).toString() + "}";
                    sadd = new JSONStringer().object().key("specific")
                            .value(et_sendadd.getText().toString().replace(" ", "")).key("address")
                            .value(data.getSendadd()).toString() + "}";
                    
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                if(TextUtils.isEmpty(data.getBuyadd()) || TextUtils.isEmpty(data.getSendadd())){
                    ToastUtils.showMessageOnce(context, context.getString(R.string.select_address));
                    return;
                }
                // Without a quoted price it only asks for one, so Next has to be tapped again
                // after the response.
                if(TextUtils.isEmpty(data.getService_price())){
                    getTakedata();
                    return;
                }
                
                
                // Only here are the title, receipt flag and the separately held type and price
                // range written into data before it goes to the listener.
                data.setBuyaddStr(badd);
                data.setSendaddStr(sadd);
                data.setTitile(et_title.getText().toString().replace(" ", ""));
                data.setIsNeedReceipt(isShowBill?"1":"0");
                data.setType(type);
                data.setPriceRange(prierange);
                clickListener.showNext(true, data);
                
                break;
                
            case R.id.btn_web_take://跳转web页面
                WebViewLauncher.openWebView(context,
                                KMApplication.getInstance().getWebDomain() + "about/faq/wheretogetreceipt",
                                KMApplication.getInstance().getToken(),context.getString(R.string.take_middle_short_title));
                break;
            case R.id.btn_show_bill: //点击选择 显示收据 按钮
                // Switching off hides the receipt panel, which must exist because isShowBill only
                // becomes true after the lookup below. Both branches request a new quote because
                // the receipt flag is part of the request.
                if (isShowBill)
                {
                    isShowBill = false;
                    btn_show_bill.setImageResource(R.drawable.payment_btn_switch_close);
                    l_take_bill.setVisibility(View.GONE);
                    getTakedata();
                } else
                {
                    isShowBill = true;
                    if(l_take_bill == null){
                        l_take_bill = (LinearLayout) item.findViewById(R.id.l_take_bill);
                        tv_addsend_bill = (TextView) item.findViewById(R.id.tv_addsend_bill);
                    }
                    l_take_bill.setVisibility(View.VISIBLE);
                    // The receipt panel shows the delivery address joined with its detail text,
                    // spaces removed.
                    tv_addsend_bill.setText(data.getSendadd()+et_sendadd.getText().toString().replace(" ", ""));
                    btn_show_bill.setImageResource(R.drawable.payment_btn_switch_open);
                    getTakedata();
                }
                break;
        }
    }

    /**
     * 初始化 弹出窗 物品价格，物品类型
     */
    private void initPop()
    {
        // Both callbacks update only the label and the held field (prierange or type). They do not
        // request a new quote, since getTakedata sends only coordinates, custom id and the receipt
        // flag.
        popSelect = new PopSelect(context.getString(R.string.items_total_price), context, new PopSelect.PopSetCallBack()
        {
            @Override
            public void popSetCallBack(BeanSelect item)
            {
                b_tv_count.setText(item.getName());
                prierange = item;
            }
        });
        
        dialogSelectIcon = new DialogSelectIcon(context, new DialogSelectIcon.SelectCallBack()
        {
            @Override
            public void selectCall(boolean flag, SelectIconEntity item)
            {
                // A false flag means nothing was chosen, so the current type stays.
                if (flag)
                {
                    b_tv_weight.setText(item.getTv());
                    type = item;
                }
            }
        });
    }

    /**
     * 地址选择返回后 设置地址
     */
    public void setAdd(int flag, String add, String adddetail, double lat, double lon,int add_id)
    {
        if (flag == MAPREQUESTCODE1)
        {
            tv_buyadd.setText(add);
            et_buyadd.setText(adddetail);
            data.setLatbuy(String.valueOf(lat));
            data.setLonbuy(String.valueOf(lon));
            data.setBuyadd(add);
            data.setAddBuyId(add_id);
        }
        else
        {   if(tv_addsend_bill!=null) tv_addsend_bill.setText(add + adddetail);
            et_sendadd.setText(adddetail);
            tv_sendadd.setText(add);
            data.setLatsend(String.valueOf(lat));
            data.setLonsend(String.valueOf(lon));
            data.setSendadd(add);
            data.setAddSendId(add_id);
        }
        getTakedata();
    }

    /** 
     * 获取取件数据 价格 里程
     */
    private void getTakedata()
    {
        // Only the two latitudes are checked, so a quote needs both addresses set; until then it
        // returns silently with no spinner.
        if(data.getLatbuy() == null || data.getLatsend()==null) return;
        
        // Any spinner still showing is dismissed before a new one opens, so overlapping requests
        // keep at most one visible through this field.
        dialogDismiss();
        dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
        // The tag "TakeCommonView" and the two listeners below go with the request; the listeners
        // write the result back into data and the views.
        KMApplication.getInstance().getTakeData("TakeCommonView", context, data.getCustom_id(),isShowBill, data.getLatbuy(),
                        data.getLonbuy(), data.getLatsend(), data.getLonsend(), reqSuccessListenerBuydata(), reqErrorListener());
    }
    
    /** Volley 获取取件数据 价格 里程 成功监听器 */
    public Response.Listener<JSONObject> reqSuccessListenerBuydata()
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // The spinner is closed first, so it goes away on both the error and the
                    // success branch.
                    dialogDismiss();
                    int error = response.getInt("error");
                    if (error != 0)
                    {
                        // A non-zero error is passed to the shared handler and the order keeps its
                        // previous quote.
                        ResponseErrorHander.handleError(response, context, true);
                    }
                    else
                    {
                        JSONObject jData = response.getJSONObject("data");
                        // Values are stored through String.valueOf(double), so a price of 12 is
                        // kept as "12.0".
                        data.setService_price(String.valueOf(jData.getDouble("service_price")));
                        data.setDistance(String.valueOf(jData.getDouble("distance")));
                        data.setUsetime(String.valueOf(jData.getDouble("usetime")));
                        //去优惠后价格
                        if(!TextUtils.isEmpty(data.getCouponid())){
                                tv_after_coupon.setVisibility(View.VISIBLE);
                                tv_after_coupon.setText(context.getString(R.string.price_unit_format1,data.getService_price()));
                                tv_after_coupon.getPaint().setFlags(tv_after_coupon.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                
                                double dec = 0;
                                
                                if(data.getCoupon().getType().equals("1"))
                                {
                                    dec = Double.parseDouble(data.getService_price()) - Double.parseDouble(data.getCoupon().getAmount());
                                    if(dec<0) dec = 0;
                                }
                                else
                                {
                                    dec = Double.parseDouble(data.getService_price()) * Double.parseDouble(data.getCoupon().getDiscount()) * 0.01;
                                }
                                tv_service_price.setText(context.getString(R.string.price_unit_format1, df.format(dec)));
                                data.setService_price_after(df.format(dec));
                        }
                        else{
                            // Without a coupon the after-coupon price equals the quoted price.
                            data.setService_price_after(String.valueOf(jData.getDouble("service_price")));
                            tv_service_price.setText(context.getString(R.string.price_unit_format1,data.getService_price()));
                        }
                        
                        // The field named tv_usetime is bound to the distance view and shows the
                        // distance plus its unit; usetime is stored but not displayed here.
                        tv_usetime.setText(data.getDistance() + context.getString(R.string.distance_unit));
                    }
                } catch (JSONException e)
                {
                    // A missing key in the response lands here. Fields set before that key keep
                    // their new values, and the rest keep their old ones.
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }

    /** 获取取件数据 价格 里程 Volley 错误监听器  */
    public Response.ErrorListener reqErrorListener()
    {
        // On a network failure the spinner is closed and a toast shown; the order keeps its
        // previous quote.
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialogDismiss();
                ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));//网络连接出了问题
            }
        };
    }

    /**
     * 释放 dialog
     */
    private void dialogDismiss()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * Implemented by the host. showNext is called with a null entity when login is needed and with
     * the filled order when Next succeeds.
     */
    public interface NextClickListener
    {
        void showNext(boolean flag, BuyEntity take);
    }
}
