/*
 * Runs the buy-errand order screen. It opens on a hot-tag page (a tag grid plus a price reminder)
 * and switches to the order form once a tag is picked or a title is typed. Addresses and contact
 * details are pre-filled from the application's location and user info, and a price is requested.
 * Submitting chains three Volley calls: upload the send address, then the buy address, then place
 * the order, each started from the previous success listener. A "data" extra opens a re-order that
 * skips the tag page, and isHomeShow records which page is showing so back navigation can return
 * from the form to the tags.
 */
package com.oblanix.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.BeanOrderHotTag;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.view.ViewPagerGrid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 寻购服务下单类
 */
public class NewBuyActivity extends BaseOrderActivity implements View.OnClickListener{
    /**
     * Used as the tag for every request sent from here, and onDestroy cancels requests by it.
     */
    private final static String TAG = "NewBuyActivity";
    /**
     * Set from the intent in onCreate; it decides whether the tag page is built, whether initAdd
     * asks for a price, and how back behaves.
     */
    boolean isRebuyOrder = false;
    /**
     * Becomes true when a buy-address result arrives, and then stays true; after that, setAdd
     * stops copying send addresses into the buy address.
     */
    boolean isSelectTOAdd = false;//重新选择配送地址判断
    TextView tv_serviceTerms;
    private Context mContext;
    TextView tv_buyServiceTime;
    boolean isHasTag = false;//是否存在热门标签
    /**
     * True while the tag page is visible; setHomePageGone clears it and backPress sets it again.
     */
    boolean isHomeShow = true;
    ViewPagerGrid l_grid;
    TextView l_home_remind;
    EditText tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Action bar item 2 stays hidden on the tag page; setHomePageGone shows it.
        setActionBarItemIconVisibility(2, View.GONE);
        setContentView(R.layout.new_activity_buy);
        setActionBarTitle(getString(R.string.service_name_buy));
        mContext =this;
        // Only the presence of the extra marks a re-order; its value is read later by setHisData.
        if(getIntent().hasExtra("data")){
            //再来一单
            isRebuyOrder = true;
        }
        tv_buyServiceTime = (TextView) findViewById(R.id.tv_buyServiceTime);
        tv_title = (EditText) findViewById(R.id.et_title);
        tv_serviceTerms = (TextView) findViewById(R.id.tv_service_terms);
        String serviceTermsAgree=KMApplication.getInstance().getCityManager().loadCityText(this).getServiceItems();
        tv_serviceTerms.setText(serviceTermsAgree);
        l_grid = (ViewPagerGrid) findViewById(R.id.l_grid);
        l_home_remind = (TextView) findViewById(R.id.l_home_remind);
        // The reminder shows the currency symbol and the city price looked up with argument 1, the
        // same lookup getDefaultServiceFee returns.
        l_home_remind.setText(getString(R.string.o_buy_tag_remind, CurrencyFormat.getCurrencySymbol(this), CityConfigHelper.getCityPrice(this,1)));
        l_home_remind.setOnClickListener(this);
        data.setBaseOrderType(BUY);
        initUI();
        setServiceTimeTerm(tv_buyServiceTime);
        findViewById(R.id.l_to_contact).setVisibility(View.GONE);

        // Only new orders get the tag page; a re-order keeps the previous order's addresses and
        // content.
        if(isRebuyOrder ==false){//重新下单，保留上次订单地址 不需要进来
            tv_title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText in setHottag also fires this watcher, so filling the title from a
                    // tag hides the tag page as well; calling setHomePageGone twice does no harm.
                    if(!TextUtils.isEmpty(tv_title.getText())){
                        setHomePageGone();
                    }
                }
            });
            // The form section stays hidden until a tag is chosen or a title is typed.
            findViewById(R.id.l_after).setVisibility(View.GONE);
            // With category_id, only that category's tags are requested; without it, getHomePage
            // asks for tags with an empty category id.
            if(getIntent().hasExtra("category_id")){
                getHottag(TAG, "1", getIntent().getStringExtra("category_id"));
            }else {
                getHomePage();
            }

        }else {
            // A re-order goes straight to the form, filled from the serialized BuyOrderEntity.
            findViewById(R.id.l_after).setVisibility(View.VISIBLE);
            setHomePageGone();
            setHisData((BuyOrderEntity) getIntent().getSerializableExtra("data"));
        }

    }

    /**
     * Shows the city's working hours, given as a "start-end" string, in the service-time line.
     * All-day hours (00:00-23:59) hide the line, an empty string shows the holiday terms, and null
     * leaves the view untouched.
     */
    private void setServiceTimeTerm(TextView tv_buyServiceTime) {
        // Despite its name, this holds is24HourFormat: when true, the raw hours string is shown;
        // when false, the times are reformatted through the am/pm string.
        boolean isAmPmStyle = android.text.format.DateFormat.is24HourFormat(mContext);
        String rabbit_working_day = KMApplication.getInstance().getCityManager()
                .loadCityDescription(KMApplication.getInstance().getCityShortName()).getRabbit_working_day();
        // These defaults are used whenever the hours string cannot be split or parsed.
        String startTime = "09:00";
        String endTime = "18:00";
        String[] time = new String[2];
        if(rabbit_working_day !=null){
            // "hh" is the 12-hour pattern, so a parsed "18:00" formats back as "06:00" for the
            // am/pm string.
            SimpleDateFormat sf = new SimpleDateFormat("hh:mm");
            try {
                // Any split or parse failure lands in the catch, and the default times are kept.
                time = rabbit_working_day.split("-");
                Date start = sf.parse(time[0]);
                Date end = sf.parse(time[1]);
                startTime = sf.format(start);
                endTime = sf.format(end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The start time is checked first; "00:00" to "23:59" means open all day, so no hours
            // are shown.
            if(!TextUtils.isEmpty(time[0]) && "00:00".equals(time[0]) && "23:59".equals(time[1])){
                tv_buyServiceTime.setVisibility(View.GONE);
            }else {
                if(!"".equals(rabbit_working_day) && isAmPmStyle){
                    tv_buyServiceTime.setText(mContext.getString(R.string.rabbit_working_day)+"  " + rabbit_working_day);
                }else if(!"".equals(rabbit_working_day) && !isAmPmStyle){
                    tv_buyServiceTime.setText(mContext.getString(R.string.rabbit_working_day)+"  " + mContext.getString(R.string.rabbit_working_day_ampm,startTime,endTime));
                }else if("".equals(rabbit_working_day)){
                    tv_buyServiceTime.setText(mContext.getString(R.string.rabbit_holiday_terms));
                }
            }

        }
    }

    /**
     * Builds ten BeanSelect entries with ids "0" to "9", all with the same label.
     */
    private List<BeanSelect> getTextData(){
        List<BeanSelect> item = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            item.add(new BeanSelect(i+"", "情趣"));
        }
        return item;
    }


    /**
     * Requests the top-level tags with an empty category id; it is used at start and when leaving
     * a category page on back.
     */
    private void getHomePage() {
        getHottag(TAG, "1", "");
    }

    /**
     * A single tag skips the grid: the form opens with the title prefilled and that tag's keywords
     * loaded. Two or more tags, or none, go to the grid, where a click does the same steps for the
     * chosen tag.
     */
    @Override
    protected void setHottag(List<BeanOrderHotTag> list) {
        super.setHottag(list);
        // When this branch runs, the grid is never filled, which backPress later detects through
        // getChildCount() == 0.
        if(list.size() ==1){//如果只有一个
            setHomePageGone();
            tv_title.setText(getString(R.string.buy_start_short_title)+list.get(0).getTitle());
            setTagData(list.get(0).getKeywprd());
        }else {
            l_grid.setData(new ViewPagerGrid.ViewPagerItemClick() {
                @Override
                public void viewPagerItemClick(BeanOrderHotTag item) {
                    setHomePageGone();
                    setActionBarItemIconVisibility(2, View.VISIBLE);
                    tv_title.setText(getString(R.string.buy_start_short_title)+item.getTitle());
                    setTagData(item.getKeywprd());
                }
            }, list, 12f, 4);
        }
    }

    /**
     * Switches from the tag page to the form by hiding l_hottag and the reminder and showing
     * l_after, l_pay and action bar item 2; backPress reverses each of these steps.
     */
    private void setHomePageGone() {
        isHomeShow = false;
        findViewById(R.id.l_hottag).setVisibility(View.GONE);
        findViewById(R.id.l_after).setVisibility(View.VISIBLE);
        findViewById(R.id.l_pay).setVisibility(View.VISIBLE);
        findViewById(R.id.l_home_remind).setVisibility(View.GONE);
        setActionBarItemIconVisibility(2, View.VISIBLE);
    }

    @Override
    protected String getDefaultServiceFee() {
        return CityConfigHelper.getCityPrice(this,1);
    }


    /**
     * When the app has a location address that is neither null nor the text "null", it becomes
     * both the send address and the starting buy address. The buy detail is set to the default
     * detail text. The price is only requested here for new orders.
     */
    @Override
    protected void initAdd() {
        tv_add_from = (TextView) findViewById(R.id.tv_add_from);
        tv_add_to = (TextView) findViewById(R.id.tv_add_to);
        //用当前定位地址填充默认地址

        if(KMApplication.getInstance().getLocationAddr()!=null&&!KMApplication.getInstance().
                getLocationAddr().equalsIgnoreCase("null")){
            tv_add_to.setText(KMApplication.getInstance().getLocationAddr());
            data.setSendadd(KMApplication.getInstance().getLocationAddr());
            data.setLatsend(KMApplication.getInstance().getLocationLat());
            data.setLonsend(KMApplication.getInstance().getLocationLon());
            tv_add_from.setHint(getString(R.string.o_buy_add_hint));

            // The buy address starts equal to the located send address until the user picks one;
            // setAdd keeps them together until then.
            data.setBuyadd(KMApplication.getInstance().getLocationAddr());
            data.setBuyadddetail(getString(R.string.o_buy_default_detail));
            data.setLatbuy(KMApplication.getInstance().getLocationLat());
            data.setLonbuy(KMApplication.getInstance().getLocationLon());
            if(isRebuyOrder == false){
                getbuydata();
            }

        }
        //登陆情况下。启动加载联系人信息
        if(!TextUtils.isEmpty(KMApplication.getInstance().getToken())&&!TextUtils.
                isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())){

            tv_name.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
            tv_phone.setText(KMApplication.getInstance().getUserInfo().getUserPhone());

        }
        tv_add_to.setOnClickListener(this);
        tv_add_from.setOnClickListener(this);
        // The base setup runs after both address views exist and their click listeners are set.
        super.initAdd();

    }
    /**
     * 计算价格
     * */
    @Override
    protected void getbuydata(){
        if(data.getLatbuy()!=null && data.getLatsend()!=null){
            dialogDismiss();
            dialog = CustomProgress.show(this,getString(R.string.loading),false,null);
            KMApplication.getInstance().getBuyData(TAG,mContext,data.getCustom_id(),
                    ""+data.getType().getTag(),data.getPriceRange().getId(),
                    data.getLatbuy(),data.getLonbuy(),data.getLatsend(),data.getLonsend(),
                    reqSuccessListenerBuydata(),reqErrorListener());//获取代购任务总价
        }
        super.getbuydata();
    }

    /**
     * setAddUpPreview starts the chain of address uploads before the base class step runs.
     */
    @Override
    protected void loadOrder() {//分两步进行， 1.先上传地址，2 上传订单

        setAddUpPreview();
        super.loadOrder();
    }
    /**
     * Builds the buy and send address JSON strings, stores them on data, and uploads the send
     * address with the contact name and phone. Each stringer is left without endObject, and
     * toString() then gives {"specific":…,"address":…, so the closing "}" is added by hand. If a
     * JSONException occurs, a string not yet built stays "".
     */
    public void setAddUpPreview(){ //上传地址信息
        JSONStringer addr;
        JSONStringer jsonaddsend = null;
        String buyaddr="";
        String sendaddr="";
        //购买地址与配送地址
        try {
            addr = new JSONStringer().object()
                    .key("specific").value(data.getBuyadddetail())
                    .key("address").value(data.getBuyadd());
            buyaddr=addr.toString()+"}";
            jsonaddsend = new JSONStringer().object()
                    .key("specific").value(data.getSendadddetail())
                    .key("address").value(data.getSendadd());
            sendaddr=jsonaddsend.toString()+"}";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.setBuyaddStr(buyaddr);
        data.setSendaddStr(sendaddr);
        //上传寄送地址
        dialogDismiss();
        dialog= CustomProgress.show(this,getString(R.string.loading),false,null);
        KMApplication.getInstance().setUSERAdd(TAG,mContext,
                tv_phone.getText().toString(),
                tv_name.getText().toString(),
                data.getSendaddStr(),
                data.getLonsend(),
                data.getLatsend(),
                reqSuccessListenerSendAdd(),
                reqErrorListener());
    }
    /**
     * 配送地址上传成功
     * */
    public Response.Listener<JSONObject> reqSuccessListenerSendAdd(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
            public void handleResponse(JSONObject response) {
                try {
                    if (response.getInt("error")!=0){
                        dialogDismiss();
                        btn_pay.setEnabled(true);
                        ResponseErrorHandler.handleError(response,NewBuyActivity.this,true);
                    }else{
                        Logger.logInfo("配送地址上传成功"+response.getJSONObject("data").getInt("address_id"));
                        data.setAddSendId(response.getJSONObject("data").getInt("address_id"));
                        KMApplication.getInstance().setAddBuyNormal(TAG,mContext,
                                data.getBuyaddStr(),
                                data.getLonbuy(),
                                data.getLatbuy(),
                                reqSuccessListenerBuyAdd(),
                                reqErrorListener());
                    }
                } catch (JSONException e) {
                    btn_pay.setEnabled(true);
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * 购买地址上传成功
     * */
    public Response.Listener<JSONObject> reqSuccessListenerBuyAdd(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    if (response.getInt("error")!=0){
                        dialogDismiss();
                        btn_pay.setEnabled(true);
                        ResponseErrorHandler.handleError(response,NewBuyActivity.this,true);
                    }else{
                        Logger.logInfo("购买地址上传成功"+response.getJSONObject("data").getInt("address_id"));
                        data.setAddBuyId(response.getJSONObject("data").getInt("address_id"));
                        //可以下单
                        KMApplication.getInstance().orderBuy(TAG,mContext,
                                data.getCustom_id(),//用户
                                data.getCouponid(),//优惠券id
                                tv_title.getText().toString(),//标题
                                "" + data.getType().getTag(),//代购类型
                                data.getPriceRange().getId(),//金额范围id
                                uploadImage.getSrcList(),//图片地址
                                et_remark.getText().toString(),//代购内容
                                ordio_url,//录音地址
                                data.getAddSendId()+"",//配送地址id
                                data.getAddBuyId()+"",//购买地址id
                                data.getTips()+"",//小费
                                reqSuccessListener(),//监听
                                reqErrorListener());//监听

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
     * Opens the map picker for the send address (MAPREQUESTCODE2, isBuy false) or the buy address
     * (MAPREQUESTCODE1, isBuy true). The current address and coordinates are passed when one is
     * set. The request code is how setAdd tells which address came back.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_add_to:
                intent = new Intent(this,PoiSearchActivityNew.class);
                if (!TextUtils.isEmpty(data.getSendadd())){
                    intent.putExtra("address",data.getSendadd());
                    intent.putExtra("addressdetail",data.getSendadddetail());
                    intent.putExtra("lat",Double.parseDouble(data.getLatsend()));
                    intent.putExtra("lon",Double.parseDouble(data.getLonsend()));
                }
                intent.putExtra("isBuy",false);
                intent.putExtra("tag","buy");
                startActivityForResult(intent, MAPREQUESTCODE2);
                break;
            case R.id.tv_add_from:
                intent = new Intent(this,PoiSearchActivityNew.class);
                if (!TextUtils.isEmpty(data.getBuyadd())){
                    intent.putExtra("address",data.getBuyadd());
                    intent.putExtra("addressdetail",data.getBuyadddetail());
                    intent.putExtra("lat",Double.parseDouble(data.getLatbuy()));
                    intent.putExtra("lon",Double.parseDouble(data.getLonbuy()));
                }
                intent.putExtra("isBuy",true);
                intent.putExtra("Buy",true);
                intent.putExtra("tag","buy");
                startActivityForResult(intent, MAPREQUESTCODE1);
                break;
            case R.id.l_home_remind:
                // The reminder dialog is only informational: its callback ignores both buttons.
                showRemindDialog(false,false,getString(R.string.cancel),getString(R.string.ok),getString(R.string.notice),getString(R.string.o_tag_dialog_remind),R.drawable.general_icon_popup_attention_blue, new DialogSure.SureCallBack() {
                    @Override
                    public void dialogCall(boolean isOk) {
                    }
                });
                break;
        }
        // The base handler runs for every click, including these three ids.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    @Override
    public void onActionBarHomeClick() {
        backPress();
    }
    /**
     * The order of checks matters. A paid order exits normally. A re-order asks through setDialog.
     * A category entry whose grid stayed empty (the single-tag case) fetches the top-level tags
     * again and shows the tag page. Any other open form returns to the tag page. Otherwise,
     * setDialog is shown.
     */
    private void backPress() {
        if(isPay){
            super.onBackPressed();
        }else {
            if(isRebuyOrder){
                setDialog();
            }else if(getIntent().hasExtra("category_id") && l_grid.getChildCount() ==0 && !isHomeShow){
                getHomePage();
                isHomeShow = true;
                findViewById(R.id.l_hottag).setVisibility(View.VISIBLE);
                findViewById(R.id.l_after).setVisibility(View.GONE);
                findViewById(R.id.l_pay).setVisibility(View.GONE);
                findViewById(R.id.l_home_remind).setVisibility(View.VISIBLE);
                setActionBarItemIconVisibility(2, View.GONE);
            }else if(!isHomeShow){
                isHomeShow = true;
                findViewById(R.id.l_hottag).setVisibility(View.VISIBLE);
                findViewById(R.id.l_after).setVisibility(View.GONE);
                findViewById(R.id.l_pay).setVisibility(View.GONE);
                findViewById(R.id.l_home_remind).setVisibility(View.VISIBLE);
                setActionBarItemIconVisibility(2, View.GONE);
            }else {
                setDialog();
            }

        }
    }

    /**
     * Refills the contact only on the form, only when the name is still empty, and only for a
     * logged-in user with a phone, so typed names are not overwritten. It then asks the app
     * whether to show tips for BUY.
     */
    @Override
    protected void onResume() {

        if(!isHomeShow && TextUtils.isEmpty(tv_name.getText().toString())&&!TextUtils.isEmpty(KMApplication.getInstance().getToken())&&!TextUtils.
                isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())){

            tv_name.setText(KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName());
            tv_phone.setText(KMApplication.getInstance().getUserInfo().getUserPhone());

        }
        KMApplication.getInstance().showTipsOrNot(TAG,NewBuyActivity.this,
                BUY,
                tipsSuccessListener(),
                tipsFailListener());

        super.onResume();
    }

    /**
     * After the base class closes the tag page, the form is shown and isHomeShow is cleared.
     */
    @Override
    protected void dismissTagPage() {
        super.dismissTagPage();
        setHomePageGone();
    }

    /**
     * Until a buy address is picked, each chosen send address is copied into the buy fields, with
     * the default detail text appended. For example, picking a send address first updates both
     * addresses; picking a buy address sets isSelectTOAdd, and after that later send picks change
     * only the send address. The base class then stores the picked address for its request code.
     */
    @Override
    public void setAdd(int requestCode,String address,String addressDetail,double lat,double lon,int id){
        // 购买地址未单独选择前，跟随配送地址
        if(isSelectTOAdd || requestCode == MAPREQUESTCODE1){
            isSelectTOAdd = true;
        }else {

            data.setLatbuy(String.valueOf(lat));
            data.setLonbuy(String.valueOf(lon));
            data.setBuyadd(address);
            data.setBuyadddetail(addressDetail+getString(R.string.o_buy_default_detail));
            data.setAddBuyId(id);
        }
        super.setAdd(requestCode,address,addressDetail,lat,lon,id);
    }

    @Override
    protected void onDestroy() {
        // Drops pending requests sent under TAG before the activity is destroyed, so their
        // listeners do not run against its views.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroy();
    }
}
