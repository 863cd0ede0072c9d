/*
 * Runs the home screen. It wires the order buttons to the host activity, shows the current city's
 * service hours and pins a header block to the top bar while scrolling. It fetches the home list
 * through a tagged request and shows time-windowed banner and popup ads. When the host calls
 * onFragmentResume, a delayed runnable compares the GPS city with the stored last city and the
 * confirmed city, and may offer a switch dialog whose confirm path goes cityChangePopup, then
 * changeLocationCity, then a config check, an ad reload and a list refetch. The runnable, the list
 * callbacks and the city switch share listData, listAdapter, locationcity and two
 * SharedPreferences files, and they need onCreateView to have run first.
 */
package com.oblanix.user.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.bbtim.testim.ImImageView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.ads.AdsSync;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.WaveAnimationController;
import com.oblanix.user.config.CheckUpdateConfig;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.AdsItem;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.HomeFragmentListBean;
import com.oblanix.user.network.Entity.ServiceRegion;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.activity.ActivityRegion;
import com.oblanix.user.ui.activity.AdsListActivity;
import com.oblanix.user.ui.activity.NewActivityVxt;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.NewSendActivity;
import com.oblanix.user.ui.activity.NewTakeActivity;
import com.oblanix.user.ui.adapter.HomeFragmentListAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.bbtim.testim.InnerListView;
import com.oblanix.user.ui.view.TopStopScrollView;
import com.oblanix.user.ui.view.WaveView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends EMallBaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";

    FrameLayout l_1, l_content_3, l_img;
    LinearLayout l_top;
    LinearLayout l_content_1, l_content_2;
    TopStopScrollView l_scroll;
    /**
     * Scroll thresholds in pixels, filled once by the pre-draw listener in initScrollTop; they
     * stay 0 until that first pre-draw pass.
     */
    int l_Top_1, l_Top_2, l_buttom_2;
    /**
     * Progress dialog for a city switch; every outcome of changeLocationCity cancels it, and
     * onDestroyView cancels it too.
     */
    Dialog mWattingDialog;
    WaveView l_wave;
    WaveAnimationController waveController;
    InnerListView l_list;
    /**
     * Rows shown by listAdapter; getListData only fetches while this is empty, so callers clear it
     * to force a reload.
     */
    List<HomeFragmentListBean> listData;
    HomeFragmentListAdapter listAdapter;
    TextView tv_holidayTerms, tv_serviceTime;
    /**
     * Created in onCreateView on the calling thread's looper and used only to post the delayed
     * resume runnable.
     */
    Handler mHandler;
    /**
     * City the current list rows belong to; the resume runnable compares it with the confirmed
     * city to drop stale rows.
     */
    String locationcity;
    ImImageView v_img;
    TextView tv_city;
    /**
     * Snapshot of the application's ad data, refreshed at the start of each showAds call.
     */
    private Ads mAdsData;

    ImageView signlogoIv;

    /**
     * Registers TAG with the base fragment; the same TAG later labels network requests so
     * onDestroyView can cancel them.
     */
    public HomeFragment() {
        setF_tag(TAG);
    }

    View view;

    /**
     * Looks views up in the inflated root, so calling it before onCreateView assigns view throws a
     * NullPointerException.
     */
    public View findViewById(int viewId) {
        return view.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newhome, container, false);
        View btnVxt = findViewById(R.id.btn_vxt);
        btnVxt.setOnClickListener(this);

        View btnBuy = findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(this);
        View btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        View btnTake = findViewById(R.id.btn_take);
        btnTake.setOnClickListener(this);
        View btnBuy_1 = findViewById(R.id.btn_buy_1);
        btnBuy_1.setOnClickListener(this);
        View btnSend_1 = findViewById(R.id.btn_send_1);
        btnSend_1.setOnClickListener(this);
        View btnTake_1 = findViewById(R.id.btn_take_1);
        btnTake_1.setOnClickListener(this);

        tv_city = (TextView) findViewById(R.id.tv_city);

        tv_city.setOnClickListener(this);

        // Initialize order list
        initList();

        l_list.setFocusable(false);

        signlogoIv = (ImageView) findViewById(R.id.iv_signLogo);
        String currentLanguage = AppUtils.getCurrentLanguage();
        boolean isLocalPackage = BuildInfo.isDomesticPackage(getContext());
        // The Chinese logo is used only for a domestic build running in zh_CN; every other
        // combination gets the English logo.
        if (isLocalPackage && currentLanguage.equals(Locale.CHINA.toString())) {
            signlogoIv.setImageResource(R.drawable.signlogo);
        } else {
            signlogoIv.setImageResource(R.drawable.signlogo_en);
        }
        // tv_holidayTerms must be assigned before setServiceTimeTerm, whose empty-term branch
        // makes it visible.
        this.tv_holidayTerms = (TextView) findViewById(R.id.tv_holiday_terms);
        tv_serviceTime = (TextView) findViewById(R.id.tv_service_time);
        setServiceTimeTerm(tv_serviceTime);
        // Scroll
        l_img = (FrameLayout) findViewById(R.id.l_img);
        v_img = (ImImageView) findViewById(R.id.v_img);
        // Picks a locale banner; a language other than these three keeps whatever image the layout
        // declares.
        if (AppUtils.getCurrentLanguage().equals(Locale.TAIWAN.toString())) {
            v_img.setImageResource(R.drawable.top_banner_normal_hk);
        } else if (AppUtils.getCurrentLanguage().equals(Locale.CHINA.toString())) {
            v_img.setImageResource(R.drawable.top_banner_normal_ch);
        } else if (AppUtils.getCurrentLanguage().equals(Locale.US.toString())) {
            v_img.setImageResource(R.drawable.top_banner_normal_en);
        }

        v_img.setArgChangedDo(4);

        initScrollTop();
        // Initialize the animation
        l_wave = (WaveView) findViewById(R.id.l_wave);
        // Zero width with a fully transparent colour, so no border is drawn.
        l_wave.setBorder(0, Color.parseColor("#00000000"));
        waveController = new WaveAnimationController(l_wave);
        // Starts equal to the confirmed city, so the first resume only clears rows if the city
        // changed after the view was built.
        locationcity = KMApplication.getInstance().getCityShortName();
        mHandler = new Handler();
        return view;
    }

    /**
     * Reads the working-day string for the current city, expected as "start-end", and fills
     * serviceTime. The string "00:00-23:59" hides the line. A 24-hour device shows the raw string.
     * A 12-hour device shows the two times reparsed and reformatted with the "hh:mm" pattern. An
     * empty string shows the holiday notice and falls back to 09:00-18:00. A null string leaves
     * the view untouched.
     */
    private void setServiceTimeTerm(TextView serviceTime) {
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(getContext());

        String serviceTimeTerm = KMApplication.getInstance()
                .getCityManager()
                .loadCityDescription(
                        KMApplication.getInstance()
                                .getCityShortName()).getRabbit_working_day();

        if (serviceTimeTerm != null) {
            String start_time = "09:00";
            String end_time = "18:00";
            // Parse failures keep the 09:00 and 18:00 defaults; only a successful parse of both
            // halves replaces them.
            String[] time = new String[2];

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
            try {
                // An empty term splits into a one-element array, so reading time[1] throws and is
                // caught; time then holds [""], which makes the hide check below skip and lets the
                // empty-term branch run.
                time = serviceTimeTerm.split("-");
                Date date_start = simpleDateFormat.parse(time[0]);
                Date date_end = simpleDateFormat.parse(time[1]);

                start_time = simpleDateFormat.format(date_start);
                end_time = simpleDateFormat.format(date_end);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The short-circuit on an empty time[0] keeps time[1] unread when the split produced a
            // single element.
            if (!TextUtils.isEmpty(time[0]) && "00:00".equals(time[0]) && "23:59".equals(time[1])) {
                // hide service time term
                serviceTime.setVisibility(View.GONE);
            } else if (!"".equals(serviceTimeTerm) && is24Hour) {
                serviceTime.setText(
                        new StringBuilder()
                                .append(
                                        getContext()
                                                .getString(R.string.rabbit_working_day))
                                .append("  ")
                                .append(serviceTimeTerm).toString());
            } else if (!"".equals(serviceTimeTerm) && !is24Hour) {
                serviceTime.setText(
                        new StringBuilder()
                                .append(
                                        getContext()
                                                .getString(R.string.rabbit_working_day))
                                .append("  ")
                                .append(getContext().getString(R.string.rabbit_working_day_ampm,
                                        start_time,
                                        end_time)).toString());
            } else if ("".equals(serviceTimeTerm)) {
                // Only this branch shows the holiday notice; nothing in this method hides it
                // again.
                this.tv_holidayTerms.setVisibility(View.VISIBLE);
                if (is24Hour) {
                    serviceTime.setText(
                            new StringBuilder()
                                    .append(
                                            getContext()
                                                    .getString(R.string.rabbit_working_day))
                                    .append("  ")
                                    .append(start_time).append("-").append(end_time)
                                    .toString());
                } else {
                    // The fallback times go through the same parse and format as configured times,
                    // so both 12-hour paths print alike.
                    try {
                        Date date_start = simpleDateFormat.parse(start_time);
                        Date date_end = simpleDateFormat.parse(end_time);
                        serviceTime.setText(
                                new StringBuilder()
                                        .append(getContext().getString(R.string.rabbit_working_day))
                                        .append("  ")
                                        .append(getContext()
                                                .getString(R.string.rabbit_working_day_ampm,
                                                        simpleDateFormat.format(date_start),
                                                        simpleDateFormat.format(date_end)))
                                        .toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Looks up the pinned-header views and installs two listeners. The scroll listener moves
     * l_content_1 between l_1 and l_top depending on whether y has passed l_Top_1. It also
     * cross-fades l_content_2 and l_content_3. A one-shot pre-draw listener measures the
     * thresholds and passes them to the scroll view.
     */
    private void initScrollTop() {
        l_scroll = (TopStopScrollView) findViewById(R.id.l_scroll);
        l_top = (LinearLayout) findViewById(R.id.l_top);
        l_content_1 = (LinearLayout) findViewById(R.id.l_content_1);
        l_content_2 = (LinearLayout) findViewById(R.id.l_content_2);
        l_content_3 = (FrameLayout) findViewById(R.id.l_content_3);
        l_1 = (FrameLayout) findViewById(R.id.l_1);
        l_scroll.setOnScrollListener(new TopStopScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                if (l_content_1 == null) {
                    l_content_1 = (LinearLayout) findViewById(R.id.l_content_1);
                }
                // Check the top
                if (y >= l_Top_1) {
                    // Pin l_content_1 to the top bar
                    if (l_content_1.getParent() != l_top) {
                        l_1.removeView(l_content_1);
                        // Index 0 puts the pinned block ahead of any other children of the top
                        // bar.
                        l_top.addView(l_content_1, 0);
                    }

                } else {
                    // Put l_content_1 back into l_1
                    if (l_content_1.getParent() != l_1) {
                        l_top.removeView(l_content_1);
                        l_1.addView(l_content_1);
                    }
                }

            }

            @Override
            public void onAlpha(float progress) {
                l_content_3.setAlpha(progress);// 0.000~1.000
                // Progress 0.5 gives l_content_3 alpha 0.5 and l_content_2 alpha 0.45, so the two
                // blocks fade in opposite directions.
                l_content_2.setAlpha(0.95f - progress);// 0.95~-0.05

                // At progress 0 l_content_3 is removed from layout rather than left invisible.
                if (progress > 0) {
                    l_content_3.setVisibility(View.VISIBLE);
                } else {
                    l_content_3.setVisibility(View.GONE);
                }

            }
        });
        // Pre-draw runs after layout, so getBottom and getMeasuredHeight return real sizes here.
        l_scroll.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // initialization of the key scroll positions
                        l_Top_1 = findViewById(R.id.l_title).getBottom(); // bottom of the title bar
                        l_Top_2 = l_1.getMeasuredHeight(); // height of l_1
                        // Bottom of l_2 minus its height is its top, plus l_content_3's height;
                        // for example, bottom 900, height 300 and l_content_3 height 120 give 720.
                        l_buttom_2 = findViewById(R.id.l_2)
                                .getBottom()
                                - (findViewById(R.id.l_2).getMeasuredHeight() - l_content_3
                                        .getMeasuredHeight()); // bottom limit derived from l_2 and l_content_3
                        // setting key data
                        l_scroll.setTopButtom(l_Top_2, l_buttom_2);
                        // The listener removes itself so the measurement runs once; returning true
                        // lets the current frame draw.
                        l_scroll.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        return true;
                    }

                });
    }

    /**
     * Created in initList and used by both adapter callbacks to open item URLs.
     */
    DeepLinkHandler deepLinkHandler;

    /**
     * Builds the list with an empty data set and attaches the adapter, so rows can arrive later
     * through update. A text tap opens the tapped bean's URL. An image tap opens entry 0 for the
     * left image and entry 1 for the right, so an item reaching the right-hand branch needs at
     * least two entries.
     */
    private void initList() {
        deepLinkHandler = new DeepLinkHandler(TAG, getContext());
        listData = new ArrayList<HomeFragmentListBean>();
        l_list = (InnerListView) findViewById(R.id.l_list);
        listAdapter = new HomeFragmentListAdapter(getContext(),
                new HomeFragmentListAdapter.ItemCallBack() {
                    @Override
                    public void IitemCallBack(BeanSelect bean) {
                        deepLinkHandler.openLink(bean.getUrl());
                    }

                    @Override
                    public void IitemImgCallBack(HomeFragmentListBean item, boolean isLeft) {
                        if (isLeft) {
                            BeanSelect beanSelect = item.getItems().get(0);
                            deepLinkHandler.openLink(beanSelect.getUrl());
                        } else {
                            BeanSelect beanSelect = item.getItems().get(1);
                            deepLinkHandler.openLink(beanSelect.getUrl());
                        }
                    }
                });
        listAdapter.update(listData);
        l_list.setAdapter(listAdapter);
    }

    /**
     * Fetches home rows only while listData is empty, so repeated resumes do not refetch.
     * dismissDialog runs before dialogShow and again in both callbacks, so each path closes the
     * dialog it opened.
     */
    private void getListData() {
        if (listData.size() == 0) {

            dismissDialog();
            dialogShow();

            KMApplication.getInstance().getHomePageData(
                    TAG,
                    getContext(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleHomePageResponse(response);

                        }

                        public void handleHomePageResponse(JSONObject response) {
                            dismissDialog();
                            if (null != response) {
                                try {
                                    // An "error" value of 0 marks success; the parsed array
                                    // replaces listData and the adapter is re-attached to the
                                    // list.
                                    if (response.getInt("error") == 0) {
                                        JSONArray data = response.getJSONArray("data");
                                        listData = HomeFragmentListBean.parse(data);
                                        listAdapter.update(listData);
                                        l_list.setAdapter(listAdapter);
                                    } else {
                                        // A non-zero error is passed to ResponseErrorHandler, and
                                        // the old rows stay in place.
                                        ResponseErrorHandler.handleError(response, getContext(),
                                                false);
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is only printed, leaving listData as it was.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // listData stays empty after a failure, so the next resume retries the
                            // request.
                            dismissDialog();
                            ToastUtils.showMessageOnce(getContext(), getContext()
                                    .getString(R.string.network_error1));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Each order button opens its order activity through the host, whose cast requires a
        // NewHomeActivity; the _1 buttons open the same activities as their plain counterparts.
        switch (v.getId()) {
            case R.id.tv_city:
                Intent intent = new Intent(getActivity(), ActivityRegion.class);
                startActivity(intent);
                break;
            case R.id.btn_vxt:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewActivityVxt.class);
                break;
            // Buy
            case R.id.btn_buy:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewBuyActivity.class);
                break;
            // Send
            case R.id.btn_send:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewSendActivity.class);
                break;
            // Take
            case R.id.btn_take:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewTakeActivity.class);
                break;

            // Buy
            case R.id.btn_buy_1:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewBuyActivity.class);
                break;
            // Send
            case R.id.btn_send_1:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewSendActivity.class);
                break;
            // Take
            case R.id.btn_take_1:
                ((NewHomeActivity) getActivity()).startOrderActivity(NewTakeActivity.class);
                break;
        }
    }

    /**
     * Public entry point for the host to redraw ads from the application's current ad data.
     */
    public void fragmentShowTopBanner() {
        showAds();
    }

    /**
     * Asks whether to switch to the detected city, naming it in the current language. Confirming
     * stores the city as the last location city, starts the switch and records it as the GPS city;
     * declining only dismisses the dialog.
     */
    public void cityChangePopup(final String city) {
        final Context context = getContext();
        final DialogSure dialog = new DialogSure(context);
        String cityName = CityLoader.getInstance(context).getCityName(AppUtils.getCurrentLanguage(), city);
        dialog.setContent(true, true,
                context.getString(R.string.detected_location_no),
                context.getString(R.string.detected_location_ok),
                context.getString(R.string.detected_location_title),
                context.getString(R.string.detected_location_content1) + cityName +
                        context.getString(R.string.detected_location_content2), 0);

        dialog.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean isSure) {
                if (isSure) {
                    setLastLocationCity(city);
                    changeLocationCity(context, city);
                    KMApplication.getInstance().setGpsCity(city);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Switches the app to city. CheckUpdateConfig runs first. On success, AdsSync reloads the ads,
     * and only after that the city short name, locationcity, the ads, the list and the city label
     * are updated. Either failure path leaves the confirmed city unchanged and shows a network
     * error toast.
     */
    public void changeLocationCity(final Context context, final String city) {
        mWattingDialog = CustomProgress.show(context,
                getString(R.string.loading),
                false, null);

        final CheckUpdateConfig config = new CheckUpdateConfig(TAG,
                context,
                city,
                true,
                true, false);
        config.checkUpdate(new CheckUpdateConfig.OnCheckUpdateListener() {
            @Override
            public void success() {
                final AdsSync adSync = new AdsSync(
                        TAG, KMApplication
                                .getInstance());
                adSync.loadAds(new AdsSync.AdsLoadCallBack() {
                    @Override
                    public void adsLoadSuccess(Ads ad) {
                        // A null result clears the stored ads, so showAds falls back to the
                        // default banner.
                        if (ad != null) {
                            KMApplication.getInstance().setAdsData(ad);
                        } else {
                            KMApplication.getInstance().setAdsData(null);
                        }
                        // Resetting to 0 makes showPopupAds treat the popup as never shown, so a
                        // popup ad for the new city appears at once.
                        KMApplication.getInstance().setLastAdsPopupTime(0);
                        if (mWattingDialog != null && mWattingDialog.isShowing()) {
                            mWattingDialog.cancel();
                        }
                        // The city is stored before the list is refetched below.
                        KMApplication.getInstance().setCityShortName(city);
                        HomeFragment.this.locationcity = city;
                        showAds();
                        // Clearing is what lets getListData fetch, since it skips while rows
                        // remain.
                        listData.clear();
                        listAdapter.update(listData);
                        getListData();

                        String cityName = CityLoader.getInstance(getContext()).getCityName(
                                AppUtils.getCurrentLanguage(), city);
                        tv_city.setText(cityName);
                    }

                    @Override
                    public void adsLoadError() {
                        if (mWattingDialog != null && mWattingDialog.isShowing()) {
                            mWattingDialog.cancel();
                        }
                        // On an ad failure the GPS city is set to the display name of the city
                        // still confirmed.
                        String confirmCity = KMApplication.getInstance().getCityShortName();
                        String cityName = CityLoader.getInstance(context)
                                .getCityName(AppUtils.getCurrentLanguage(), confirmCity);
                        KMApplication.getInstance().setGpsCity(cityName);
                        ToastUtils.showMessageOnce(context, getString(R.string.network_error1));
                    }
                });
            }

            @Override
            public void error() {
                if (mWattingDialog != null && mWattingDialog.isShowing()) {
                    mWattingDialog.cancel();
                }
                ToastUtils.showMessageOnce(context, getString(R.string.network_error1));
            }

            // Cancelling the config check needs no cleanup here.
            @Override
            public void cancel() {

            }

        });
    }

    /**
     * The host calls this, and the 500 ms delay runs the city check after the host finishes
     * resuming; onDestroyView removes the pending post.
     */
    public void onFragmentResume() {
        this.mHandler.postDelayed(runnable, 500);
    }

    /**
     * Stops the wave that the resume runnable started.
     */
    public void onFragmentOnPause() {
        waveController.stopWave();
    }

    /**
     * Stores the GPS city as the last city and sets the select-region flag, so the next resume's
     * runnable compares the GPS city against the confirmed city. It then drops the pending
     * runnable, cancels requests tagged with TAG and closes both dialogs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remember the current location city and mark the region as selected
        this.setLastLocationCity(KMApplication.getInstance().getLocationCity());
        this.setIsSelectRegion(true);

        if (mHandler != null)
            mHandler.removeCallbacks(runnable);

        VolleyRequestUtil.cancelRequestsByTag(TAG);
        dismissDialog();
        if (mWattingDialog != null && mWattingDialog.isShowing()) {
            mWattingDialog.cancel();
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before returning.
     */
    private void setLastLocationCity(String city) {
        SharedPreferences sp = getContext().getSharedPreferences("lastLocationCity", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("theLast", city);
        editor.commit();
    }

    /**
     * The empty default means no city was stored, which the resume runnable treats as nothing to
     * compare.
     */
    private String getLastLocationCity() {
        SharedPreferences sp = getContext().getSharedPreferences("lastLocationCity", 0);
        return sp.getString("theLast", "");
    }

    private void setIsSelectRegion(boolean b) {
        SharedPreferences sp = getContext().getSharedPreferences("isSelectedRegion", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSelectedRegion", b);
        editor.commit();
    }

    /**
     * Defaults to false, so the second popup check stays off until onDestroyView sets the flag.
     */
    private boolean getIsSelectRegion() {
        SharedPreferences sp = getContext().getSharedPreferences("isSelectedRegion", 0);
        return sp.getBoolean("isSelectedRegion", false);
    }

    /**
     * Runs once per resume. It shows at most one city popup, clears stale rows, fetches the list,
     * starts the wave, resets the region flag and refreshes the city label. For example, a last
     * city of "A" and a GPS city of "B" that is a service region trigger the first popup, and
     * popupShown then skips the second check.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String theLastCity = getLastLocationCity();
            String gpsCity = KMApplication.getInstance().getLocationCity();
            boolean popupShown = false;
            if (!TextUtils.isEmpty(theLastCity) && !theLastCity.equals(gpsCity)
                    && isInServiceRegion(gpsCity)) {
                cityChangePopup(gpsCity);
                popupShown = true;
            }

            String confirmCity = KMApplication.getInstance().getCityShortName();
            // The second check uses the flag set in onDestroyView, so it fires only on the first
            // resume after the view is rebuilt.
            if (!popupShown && getIsSelectRegion() && !gpsCity.equals(confirmCity)
                    && isInServiceRegion(gpsCity)) {
                cityChangePopup(gpsCity);
            }
            // switch cities to clear old data
            if (!locationcity.equals(confirmCity)) {
                listData.clear();
                listAdapter.update(listData);
                locationcity = confirmCity;
            }

            l_scroll.getCurScroll();
            getListData();
            waveController.startWave();
            // Resetting the flag keeps later resumes from repeating the confirmed-city check.
            setIsSelectRegion(false);
            confirmCity = KMApplication.getInstance().getCityShortName();
            String cityName = CityLoader.getInstance(getContext()).getCityName(AppUtils.getCurrentLanguage(),
                    confirmCity);
            tv_city.setText(cityName);
        }
    };

    // Show advertising banner or popup
    private void showAds() {
        mAdsData = KMApplication.getInstance().getAdsData();
        // Epoch seconds, matching the ad start and end times compared below.
        long now = System.currentTimeMillis() / 1000;
        if (mAdsData != null) {
            for (AdsItem ad : mAdsData.getItems()) {

                // Only ads active at the current time and having a photo
                if (Long.valueOf(ad.getStarttime()) < now
                        && Long.valueOf(ad.getEndtime()) > now
                        && !TextUtils.isEmpty(ad.getPhoto())) {
                    int placeType = ad.getPlaceType();
                    // Place type 2 goes to the top banner and 3 to the popup; other types are
                    // ignored, and with several active banners the last one loaded stays.
                    if (placeType == 2) {
                        showBannerAds(ad.getPhoto(), ad.getUrl());
                    } else if (placeType == 3) {
                        showPopupAds(ad.getPhoto(), ad.getUrl());
                    }
                }
            }
        } else {
            // Disabling the banner keeps a click listener from an earlier ad banner from firing.
            v_img.setEnabled(false);
            int resId = 0;
            if (AppUtils.getCurrentLanguage().equals(Locale.TAIWAN.toString())) {
                resId = R.drawable.top_banner_normal_hk;
            } else if (AppUtils.getCurrentLanguage().equals(Locale.CHINA.toString())) {
                resId = R.drawable.top_banner_normal_ch;
            } else if (AppUtils.getCurrentLanguage().equals(Locale.US.toString())) {
                resId = R.drawable.top_banner_normal_en;
            }
            ImageLoader2.loadResourceId(getContext(), resId, v_img);
        }
    }

    // Top banner
    private void showBannerAds(String photo, final String url) {
        ImageLoader2.loadThumbnail(
                getContext(),
                photo,
                v_img,
                false);

        if (!TextUtils.isEmpty(url)) {
            v_img.setEnabled(true);
            v_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewLauncher.openWebView(getContext(), url, KMApplication
                            .getInstance().getToken(),
                            "");
                }
            });
        }
    }

    // Pop up the display
    private void showPopupAds(String photo, final String url) {
        final long popupTime = System.currentTimeMillis();
        long lastPopupTime = KMApplication.getInstance().getLastAdsPopupTime();
        int hour = (int) ((popupTime - lastPopupTime) / (1000 * 60 * 60));
        int seconds = (int) ((popupTime - lastPopupTime) / (1000));
        if (hour >= 6 || lastPopupTime == 0) {

            KMApplication.getInstance().setLastAdsPopupTime(popupTime);
            try {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View vPopupWindow = inflater.inflate(R.layout.pop_ads, null);
                // The final true makes the window focusable, so it takes touches and the back key
                // while open.
                final PopupWindow popupWindow = new PopupWindow(vPopupWindow,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);// create a pop-up window
                popupWindow.showAtLocation((View) getActivity().getWindow()
                        .getDecorView().findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);// Show the window
                ImageView content = (ImageView) vPopupWindow.findViewById(R.id.ads_content);
                ImageLoader2.loadThumbnail(
                        getContext(),
                        photo,
                        content,
                        true);
                vPopupWindow.findViewById(R.id.ads_content).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the image always closes the popup and opens
                                // AdsListActivity with the url only if one is set.
                                popupWindow.dismiss();
                                if (url != null && url.length() > 0) {
                                    Intent intent = new Intent(getContext(),
                                            AdsListActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            }
                        });
                vPopupWindow.findViewById(R.id.ads_close).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
            } catch (Exception e) {
                // Any failure building or showing the popup is logged, and the screen carries on.
                Logger.logError(e.toString());
            }
        }
    }

    /**
     * Scans the configured service regions for a code equal to city; an empty region array gives
     * false, and city must not be null because equals is called on it.
     */
    private boolean isInServiceRegion(String city) {
        boolean inRegion = false;
        ServiceRegion[] serviceRegions = KMApplication.getInstance().getGlobalConfig()
                .getServiceRegion();
        for (ServiceRegion serviceRegion : serviceRegions) {
            if (city.equals(serviceRegion.getCode())) {
                inRegion = true;
                break;
            }
        }
        return inRegion;
    }

    /**
     * Adds nothing beyond the base class; view cleanup happens in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
