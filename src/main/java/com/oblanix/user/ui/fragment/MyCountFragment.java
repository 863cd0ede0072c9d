/*
 * Renders the account page: it inflates the layout, routes each row's click through one onClick
 * switch, and redraws the header and row visibility from the application's stored user info. That
 * redraw happens whenever the page resumes or a login or edit activity returns OK. Logged-out
 * users see only the rows that need no account. The customer-service and IM rows first call
 * isCsWorking, which compares the clock time with the city's working-hours string and records in
 * csNoServiceType why service is closed. noCsWorkingPopUp then reads and resets that field, so the
 * two must run in that order; web-backed rows open a web view carrying the app's token.
 */
package com.oblanix.user.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.aliim.AliImConfig;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.common.IntentLauncher;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.MessageNumChecker;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.activity.ActivityAssistant;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityRegion;
import com.oblanix.user.ui.activity.ActivitySetting;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.ScanActivity;
import com.oblanix.user.ui.activity.UserInfoEditActivity;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.interf.MessagesUpdateCallbacks;
import com.oblanix.user.ui.view.CircularImage;
import com.oblanix.user.ui.view.LoginInputView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCountFragment extends EMallBaseFragment implements View.OnClickListener {

    private static final String TAG = "MyCountFragment";

    /**
     * Snapshot of the application's user info taken in updateUi; null means logged out.
     */
    private UserInfo mUserInfo;
    /**
     * Root view inflated in onCreateView; the private findViewById helper and every view lookup
     * depend on it, so none of them can run before that.
     */
    View view;

    /**
     * Request code shared by the login and profile-edit launches; onActivityResult refreshes the
     * UI only for this code together with RESULT_OK.
     */
    static final int LOGIN_REQUEST = 1;
    private KMApplication app;

    /**
     * Written by isCsWorking when it returns false, read by noCsWorkingPopUp to pick the dialog
     * title, then reset to 0 there.
     */
    int csNoServiceType = 0; // 客服不在线原因：1 非上班时间，2 休息日



    public MyCountFragment() {
        setF_tag(TAG);
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every clickable row is bound to this fragment, so all taps arrive in onClick keyed by
        // view id.
        view = inflater.inflate(R.layout.activity_user_info, container, false);
        app = KMApplication.getInstance();
        findViewById(R.id.mine_setting).setOnClickListener(this);
        findViewById(R.id.mine_region).setOnClickListener(this);
        findViewById(R.id.lay_user_info).setOnClickListener(this);
        findViewById(R.id.mine_message).setOnClickListener(this);
        findViewById(R.id.mine_account).setOnClickListener(this);
        findViewById(R.id.mine_coupon).setOnClickListener(this);
        findViewById(R.id.mine_share).setOnClickListener(this);
        findViewById(R.id.mine_cs).setOnClickListener(this);
        findViewById(R.id.mine_about).setOnClickListener(this);
        findViewById(R.id.mine_charge).setOnClickListener(this);
        findViewById(R.id.mine_im).setOnClickListener(this);
        findViewById(R.id.mine_scan).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraw from cached state first, then ask the server for the unread count; on success the
        // callback re-reads the application's count and toggles the badge, while errors leave the
        // badge as it was.
        updateUi();
        /**
         * 更新未读消息条数
         */
        new MessageNumChecker(TAG, getContext(), new MessagesUpdateCallbacks() {
            @Override
            public void success(JSONObject response) {
                if (app != null) {
                    if (app.getNewMessageNum() > 0) {
                        view.findViewById(R.id.message_prompt).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.message_prompt).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void error(String errorMsg) {

            }
        });
    }


    /**
     * Chooses the logged-in or logged-out layout from app.getUserInfo(). Logged in shows the name,
     * the avatar, the account-only rows and the unread badge; the avatar is loaded only when its
     * URL is non-empty, so an empty one keeps the current image. Logged out resets avatar and name
     * to the login prompt and hides those rows. The region label is refreshed in both cases.
     */
    private void updateUi() {

        mUserInfo = app.getUserInfo();
        if (mUserInfo != null) {//已登录
            CircularImage user_avatar = (CircularImage) view.findViewById(R.id.user_avatar);
            TextView user_name = (TextView) view.findViewById(R.id.user_name);
            user_name.setText(mUserInfo.getInfoDetail().getUserName());
            if (mUserInfo.getInfoDetail().getUserAvatar().length() > 0) {
                ImageLoader2.loadWithPlaceholder(getContext(), mUserInfo.getInfoDetail().getUserAvatar(), user_avatar, R.drawable.image_bg_n);
            }
            view.findViewById(R.id.mine_message).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_account).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_coupon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_share).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_im).setVisibility(View.VISIBLE);
            if (app.getNewMessageNum() > 0) {
                view.findViewById(R.id.message_prompt).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.message_prompt).setVisibility(View.GONE);
            }
        } else {
            CircularImage user_avatar = (CircularImage) view.findViewById(R.id.user_avatar);
            user_avatar.setImageResource(R.drawable.mine_bg_photo_n);
            TextView user_name = (TextView) view.findViewById(R.id.user_name);
            user_name.setText(getResources().getString(R.string.register_or_login));
            view.findViewById(R.id.mine_message).setVisibility(View.GONE);
            view.findViewById(R.id.mine_account).setVisibility(View.GONE);
            view.findViewById(R.id.mine_coupon).setVisibility(View.GONE);
            view.findViewById(R.id.mine_share).setVisibility(View.GONE);
            view.findViewById(R.id.mine_im).setVisibility(View.GONE); // 登陆时显示
        }

        //更新城市信息
        String cityName = KMApplication.getInstance().getCityShortName();
        TextView regionName = (TextView) view.findViewById(R.id.region_name);

        // No stored city shows a bare dash; otherwise the short code is resolved to a display name
        // through the city list and shown after " - ".
        if(cityName == null){
            regionName.setText("-");
        } else {
            regionName.setText(" - " + CityLoader.getInstance(getContext()).getCityName(AppUtils.getCityList(), cityName));
        }
    }

    /**
     * Reads the web root once per tap and dispatches on the clicked view id; rows backed by web
     * pages all go through gotoWebView with the current token and a localized title.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        String WebRoot = app.getWebDomain();
        switch (v.getId()) {
            case R.id.lay_user_info:
                String token = app.getToken();
                // A missing or empty token means logged out, so the host activity, which must be a
                // NewHomeActivity for this cast, starts login under LOGIN_REQUEST; a logged-in
                // user edits the profile under the same request code.
                if (token == null || token.length() <= 0) {
                    ((NewHomeActivity) getActivity()).startOrderActivityForResult(LoginActivity.class, LOGIN_REQUEST);
                } else {



                    IntentLauncher.startActivityForResult(getActivity(), UserInfoEditActivity.class, LOGIN_REQUEST, 1, 2);

                }
                break;
            case R.id.mine_scan:
            {
                intent=new Intent(getContext(),ScanActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.mine_message:
                gotoWebView(WebRoot + "my/notification",
                        app.getToken(),
                        getContext().getString(R.string.messages));

                break;

            case R.id.mine_account:
                gotoWebView(WebRoot + "my/account",
                        app.getToken(),
                        getContext().getString(R.string.short_user_balance));

                break;

            case R.id.mine_coupon:
                intent = new Intent(getContext(), ActivityCupon.class);
                startActivity(intent);
                break;
            case R.id.mine_share:
                gotoWebView(WebRoot + "share",
                        app.getToken(),
                        getContext().getString(R.string.share));

                break;
            case R.id.mine_cs:

                // Outside working hours the closed-service dialog is shown instead of the contact
                // popup.
                if (isCsWorking()) {
                    String city_name = KMApplication.getInstance().getCityShortName();
                    DialogSure.csPopUp(getContext(), city_name);
                } else {
                    noCsWorkingPopUp();
                }
                break;
            case R.id.mine_im:
                // Stays disabled until onFragmentResume re-enables it, so repeated taps cannot
                // launch several chats while the IM flow starts.
                findViewById(R.id.mine_im).setEnabled(false);

                if (isCsWorking()) {
                    // IM counts as usable when the kit exists, the core login state is not fail
                    // and the helper's state is not disconnect.
                    if (LoginHelper2.getInstance().getIMKit() != null && (LoginHelper2.getInstance().getIMKit().getIMCore().getLoginState() != YWLoginState.fail && LoginHelper2.getInstance().getLoginState() != YWLoginState.disconnect)) {
                        // When the im_visitor preference is false the chat opens straight to the
                        // customer-service contact; as a visitor it opens only if both a token and
                        // a phone number are present, otherwise the assistant screen opens.
                        if (!KMApplication.getInstance().getSharedPreferences().getBoolean("im_visitor")) { //已经登陆 用用户色份登陆
                            EServiceContact serviceContact = new EServiceContact(AliImConfig.getCsAccount(), AliImConfig.getAppId());
                            startActivity(LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(serviceContact));
                        } else {
                            if (!TextUtils.isEmpty(KMApplication.getInstance().getToken()) && !TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
                                //注册的游客
                                EServiceContact serviceContact = new EServiceContact(AliImConfig.getCsAccount(), AliImConfig.getAppId());
                                startActivity(LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(serviceContact));
                            } else {
                                IntentLauncher.startActivity(getActivity(), ActivityAssistant.class, 1,0);
                            }
                        }
                    } else {
                        // With IM unusable, a logged-in user triggers an IM login; without a token
                        // the app is logged out and the assistant screen opens.
                        if (!TextUtils.isEmpty(KMApplication.getInstance().getToken())) {//已经登录 未登陆IM 用用户色份登陆
                            LoginInputView.loginIM(getContext(), null);
                        } else {
                            KMApplication.getInstance().logout();
                            IntentLauncher.startActivity(getActivity(), ActivityAssistant.class, 1,0);
                        }
                    }

                } else {
                    noCsWorkingPopUp();
                }

                break;
            case R.id.mine_charge:
                gotoWebView(WebRoot + "pricelist",
                        app.getToken(),
                        getContext().getString(R.string.price_list));

                break;

            case R.id.mine_region:
                intent = new Intent(getContext(), ActivityRegion.class);
                startActivity(intent);
                break;
            case R.id.mine_setting:
                intent = new Intent(getContext(), ActivitySetting.class);
                startActivity(intent);
                break;

            case R.id.mine_about:
                gotoWebView(WebRoot + "about",
                        app.getToken(),
                        getContext().getString(R.string.about_us));


                break;
        }
    }


    /**
     * Splits the city's working-hours string on '-' and parses start and end as HH:mm. It
     * reformats the current time through the same pattern, so all three fall on the same day and
     * compare by clock time only. For "08:00-20:00" at 21:15 the current time is not before 20:00,
     * so csNoServiceType becomes 1 and false is returned; at 12:30 it returns true. Comparisons
     * are strict, so exactly 08:00 counts as closed. A null string returns false without touching
     * csNoServiceType.
     */
    private boolean isCsWorking() {
        String csWorkingday = KMApplication.getInstance().getCityManager().loadCityDescription(KMApplication.getInstance().getCityShortName()).getCs_working_day();
        if (csWorkingday != null) {
            String[] CsWorkingDaySep = new String[2];
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date currTime = new Date(System.currentTimeMillis());
            Date startTime = null;
            Date endTime = null;
            try {
                // Parse failures are caught and leave start or end null; an empty string fails
                // here, which is how the last branch recognizes type 2.
                CsWorkingDaySep = csWorkingday.split("-");
                startTime = sdf.parse(CsWorkingDaySep[0]);
                endTime = sdf.parse(CsWorkingDaySep[1]);
                currTime = sdf.parse(sdf.format(currTime));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // "00:00-23:59" is accepted as all-day service without comparing times, since the
            // strict comparisons would reject the minutes 00:00 and 23:59 themselves.
            if (CsWorkingDaySep.length > 1 && !TextUtils.isEmpty(CsWorkingDaySep[0]) && "00:00".equals(CsWorkingDaySep[0]) && "23:59".equals(CsWorkingDaySep[1])) {
                return true;
            } else if (!"".equals(csWorkingday) && startTime != null && endTime != null && currTime.before(endTime) && currTime.after(startTime)) {
                return true;

            } else if (startTime != null && endTime != null) {
                if (!(currTime.before(endTime) && currTime.after(startTime))) {
                    csNoServiceType = 1;
                }

            } else if ("".equals(csWorkingday)) {
                // An empty hours string maps to type 2.
                csNoServiceType = 2;
            }
        }
        return false;
    }

    /**
     * Must follow a false isCsWorking call, which sets csNoServiceType. The displayed hours are
     * fixed at 08:00 and 20:00, and in 12-hour mode they are re-rendered through the hh:mm
     * pattern. Type 1 uses the server-time title and type 2 the holiday title, both with the same
     * subtitle and hours line; with type 0 neither setContent call runs.
     */
    private void noCsWorkingPopUp() {

        boolean is24=DateFormat.is24HourFormat(getContext());
        String startTime = "08:00";
        String endTime = "20:00";
        //如果是12小时制
        if (!is24) {
            SimpleDateFormat                                     sdf2 = new SimpleDateFormat("hh:mm");

            try {
                startTime = sdf2.format(sdf2.parse(startTime));
                endTime = sdf2.format(sdf2.parse(endTime));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Context context=getContext();
        DialogSure dialogSure = new DialogSure(context);

        if (is24){
            if (csNoServiceType == 1) {//客服关闭
                dialogSure.setContent(false, true,"", context.getString(R.string.confirm),
                        context.getString(R.string.cs_server_time_title),
                        context.getString(R.string.cs_server_time_subtitle)+"\n"+context.getString(R.string.rabbit_working_day_ampm,
                                 startTime , endTime )
                        , 0);
            } else if (csNoServiceType ==2) {//客服休假
               dialogSure.setContent(false, true,"", context.getString(R.string.confirm),
                       context.getString(R.string.cs_holiday_rest),
                       context.getString(R.string.cs_server_time_subtitle)+"\n"+context.getString(R.string.rabbit_working_day_ampm,
                               startTime , endTime )
                       , 0);
            }
        }else {
            if (csNoServiceType == 1) {//客服关闭
                dialogSure.setContent(false, true,"", context.getString(R.string.confirm),
                        context.getString(R.string.cs_server_time_title),
                        context.getString(R.string.cs_server_time_subtitle)+"\n"+context.getString(R.string.rabbit_working_day_ampm,
                                startTime , endTime )
                        , 0);
            } else if (csNoServiceType ==2) {//客服休假
                dialogSure.setContent(false, true,"", context.getString(R.string.confirm),
                        context.getString(R.string.cs_holiday_rest),
                        context.getString(R.string.cs_server_time_subtitle)+"\n"+context.getString(R.string.rabbit_working_day_ampm,
                                startTime , endTime )
                        , 0);
            }
        }

        // Reset so the next call starts with no reason until isCsWorking sets one again.
        csNoServiceType = 0;
        dialogSure.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful login or profile edit launched from this fragment redraws the header.
        if (requestCode == LOGIN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                updateUi();
            }
        }

    }

    /**
     * Volley success handler: a zero error field means the body carries user info, which is
     * parsed, stored in the application and redrawn. Any other value goes to the shared error
     * handler, and a body without the error key is dropped by the caught JSONException.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getLong("error") == 0) {
                        Log.d("response", response.toString());
                        UserInfo userInfo = UserInfo.parse(response);
                        app.setUserInfo(userInfo);
                        updateUi();

                    } else {
                        ResponseErrorHandler.handleError(response,getContext(), true);
                    }
                } catch (JSONException e) {
                }
            }
        };
    }

    /**
     * Any Volley failure shows the same network-error toast; the error's own message is read but
     * not displayed.
     */
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = error.getMessage();

                ToastUtils.showMessageOnce(getContext(), getContext().getString(R.string.network_error1));
            }
        };

    }

    /**
     * Single entry point for the web-backed rows, passing the page URL, token and title to
     * WebViewLauncher.
     */
    public void gotoWebView(String url,String token,String title){
        WebViewLauncher.openWebView(getContext(),url,token,title);
    }

    /**
     * Re-enables the IM row disabled in onClick when the host reports this fragment resumed.
     */
    public void onFragmentResume() {
        findViewById(R.id.mine_im).setEnabled(true);
    }

    public void onFragmentOnPause() {

    }

    @Override
    public void onDestroyView() {
        // Cancels Volley requests queued under this fragment's TAG, the tag also given to
        // MessageNumChecker, before the view is torn down.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDestroyView();
    }


}
