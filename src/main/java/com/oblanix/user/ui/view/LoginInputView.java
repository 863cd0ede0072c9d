/*
 * Provides a phone-number sign-in form that logs an existing user in, or switches itself into a
 * registration form when the server reports the number as unknown. A user first asks for a
 * verification code, then confirms. Confirming either logs in or registers, then fetches the user
 * profile with the returned token, and then hands the profile and token to the application before
 * reporting success through the LoginCallbacks listener. A bitmask of finished steps, the last
 * phone sent and the login/register mode flag are shared by the click handler and the Volley
 * listeners to decide whether a confirm needs a fresh login or only a profile refetch. Every
 * network call is tagged "LoginInputView" so that detaching the view cancels whatever is still
 * pending.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CountryCodes;
import com.oblanix.user.aliim.UserProfileHelper;
import com.oblanix.user.aliim.AliImConfig;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.network.Entity.UserInfo;
import com.oblanix.user.network.Entity.UserLogin;
import com.oblanix.user.network.Entity.UserRegister;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.interf.LoginCallbacks;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInputView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "LoginInputView";

    /**
     * Used for strings, toasts and dialogs in every listener; the listeners also check it for null
     * before touching the UI.
     */
    Context mContext;

    private int mCountryCode;

    private static final int REQUEST_TYPE = 1;
    /**
     * Bits OR-ed into mRequestState as each network step succeeds; the login and register bits let
     * a repeated confirm with the same phone skip straight to the profile request.
     */
    private static final int REQUEST_TYPE_LOGIN_SUCCESS = 1;
    private static final int REQUEST_TYPE_REGISTER_SUCCESS = 1 << 1;
    private static final int REQUEST_TYPE_REGISTER_PUSHTOKEN_SUCCESS = 1 << 2;
    private static final int REQUEST_TYPE_IM_LOGIN_SUCCESS = 1 << 3;
    private static final int REQUEST_TYPE_GET_USER_INFO_SUCCESS = 1 << 4;

    private Button mBtnVcode;
    private EditText mEtVcodeValue;
    private EditText mEtPhoneNum;
    private EditText mEtNick;
    private EditText mEtEmail;

    private TextView mAgreement;

    private String mLoginToken;
    private String mImLoginId;
    private String mImLoginPw;
    private UserInfo mUserInfo;

    /**
     * Phone number of the last login or register attempt, compared in onClick to decide whether an
     * earlier success can be reused.
     */
    private String mLastPhone = "";

    private static final int FLAGE_REGISTER = 1;
    private static final int FLAG_LOGIN = 0;

    /**
     * Either FLAG_LOGIN or FLAGE_REGISTER; it picks which verification-code and confirm endpoints
     * are called and whether a nickname is required.
     */
    private int mStatusFlag;

    private CountDownTimer mCountDownTimer;

    private LoginCallbacks mSuccessCallback;

    /**
     * Bitmask of completed steps, cleared by init and only ever added to by the success listeners.
     */
    private int mRequestState;

    private View mInputView;

    private LayoutInflater mInflater;

    private View mLayCountry;

    private Spinner mSpinnerCountry;

    /**
     * Dialling code sent with every request, with any "+" stripped at the call site; it starts as
     * the current city's country code and changes with the spinner.
     */
    private String countryCodeStr;

    /**
     * Country code of the current city, restored when the spinner returns to its first row.
     */
    private String mDefaultCountryCode;

    /**
     * Original index of the entry that sortCountryList moved to the top, kept so onItemSelected
     * can map spinner positions back to list indexes.
     */
    private int mSwappedIndex;

    private View mLayNick;

    private View mLayEmail;
    /**
     * Application singleton, cast from the context's application context, so the host application
     * must be a KMApplication or the constructors throw ClassCastException.
     */
    private final KMApplication app;
    private LoginHelper2 loginHelper;

    public LoginInputView(Context context) {
        super(context);
        mContext = context;
        app = (KMApplication) mContext.getApplicationContext();
        loginHelper = LoginHelper2.getInstance();
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        app = (KMApplication) mContext.getApplicationContext();
        loginHelper = LoginHelper2.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    /**
     * 控件初始化
     */
    public void init() {

        mStatusFlag = FLAG_LOGIN;

        mLayCountry = findViewById(R.id.lay_country);
        mLayEmail = findViewById(R.id.lay_email);
        mLayNick = findViewById(R.id.lay_nick);
        mLayEmail.setVisibility(View.GONE);
        mLayNick.setVisibility(View.GONE);

        String cityShortName = KMApplication.getInstance().getCityShortName();
        // Looks up the city's country code through the city manager; both the live value and the
        // default start from it.
        countryCodeStr = app.getCityManager().loadCityDescription(cityShortName).getCountry_code();
        mDefaultCountryCode = countryCodeStr;

        List<String> countryList = CountryCodes.getInstance(mContext).getCountryDisplayList(AppUtils.getLanguage());

        // Reorders countryList in place before it is handed to the adapter, so spinner row 0 shows
        // the current country.
        sortCountryList(countryCodeStr, countryList);

        mSpinnerCountry = (Spinner)findViewById(R.id.country_value);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, countryList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCountry.setAdapter(spinnerAdapter);
        // Spinner changes only update countryCodeStr through onItemSelected; nothing is sent until
        // a code is requested.
        mSpinnerCountry.setOnItemSelectedListener(this);

        mBtnVcode = (Button) findViewById(R.id.vcode_send);
        mBtnVcode.setOnClickListener(this);

        mEtVcodeValue = (EditText) findViewById(R.id.vcode_value);
        mEtPhoneNum = (EditText) findViewById(R.id.phone_value);
        mEtNick = (EditText) findViewById(R.id.nick_value);
        mEtEmail = (EditText) findViewById(R.id.email_value);

        //设置监听
        findViewById(R.id.login_confirm).setOnClickListener(this);

        //注册才显示用户协议
        mAgreement = (TextView) findViewById(R.id.register_agreement);

        // Each link is wrapped in "<<" and ">>" because addClickablePart scans for those markers
        // to decide where the clickable spans go.
        String strAgree = mContext.getString(R.string.agree_and_accept) + " <<" + mContext.getString(R.string.service_agreement) +">> " + mContext.getString(R.string.and) + " <<" + mContext.getString(R.string.privacy_policy) +">>";
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpans.
        mAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreement.setText(addClickablePart(strAgree), TextView.BufferType.SPANNABLE);
        // Transparent highlight stops the link area from flashing a colour when it is pressed.
        mAgreement.setHighlightColor(Color.TRANSPARENT);
        mAgreement.setVisibility(View.GONE);

        // No step has succeeded yet, so the first confirm always sends a real login or register
        // request.
        mRequestState = 0;
    }

    /**
     * Moves the entry containing the current country code to the first position.
     *
     * @param country current country code.
     * @param countryCodeList country code list.
     */
    private void sortCountryList(String country, List<String> countryCodeList) {
        // Stays 0 when no entry contains the code; the swap then changes nothing, and
        // mSwappedIndex becomes 0.
        int location = 0;

        for (int i = 0; i < countryCodeList.size(); i++) {
            // Matching uses substring containment, so the first display entry that holds the code
            // text anywhere wins.
            if (countryCodeList.get(i).contains(country)) {
                location = i;
                break;
            }
        }

        mSwappedIndex = location;
        // Swaps rather than removes, so the list keeps its size. For example, a match at index 7
        // puts entry 7 first and the old first entry at index 7, and mSwappedIndex records 7. An
        // empty list would make get(0) throw.
        String temp = countryCodeList.get(0);
        countryCodeList.set(0, countryCodeList.get(location));
        countryCodeList.set(location, temp);
    }

    /**
     * Link span whose colour is set by the caller; its empty onClick is replaced in
     * addClickablePart by an anonymous subclass that opens a page.
     */
    public class ColoredClickableSpan extends ClickableSpan {

        /**
         * Color.WHITE works as a "no colour given" marker: updateDrawState keeps the TextView's
         * own link colour when the span was built with white.
         */
        private int textColor = Color.WHITE;

        public ColoredClickableSpan(int color) {
            textColor = color;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drops the default link underline so only the colour marks the link.
            ds.setUnderlineText(false);
            if(textColor!= Color.WHITE){
                ds.setColor(textColor);
            }
        }
    }

    /**
     * Adds left padding from a dimension resource and zeroes the other three sides.
     */
    public void setDisplayMode(){
        setPadding((int)getResources().getDimension(R.dimen.tv_padding_30),0,0,0);
    }

    /**
     * 设置界面确定键监听事件
     * @param listener
     */
    public void setConfirmListen(LoginCallbacks listener) {
        // The listener is called from both input checks and network results, and every call site
        // null-checks it, so it may be left unset.
        this.mSuccessCallback = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the confirm button and the send-code button; both were wired up in init.
        switch (v.getId()) {
            case R.id.login_confirm:
                if(mSuccessCallback!=null){
                    // beforeLogin fires before validation, so it is also called for input that is
                    // then rejected.
                    mSuccessCallback.beforeLogin();
                }

                String phone = mEtPhoneNum.getText().toString();
                String vcode = mEtVcodeValue.getText().toString();
                String nick = mEtNick.getText().toString();
                // Checks run in order: phone, then code, then nickname (register mode only). Only
                // the first failure is reported.
                if (phone.length() == 0) {
                    if(mSuccessCallback!=null){
                        mSuccessCallback.error(mContext.getString(R.string.phone_format_error));
                    }
                } else if (vcode.length() == 0) {
                    if(mSuccessCallback!=null){
                        mSuccessCallback.error(mContext.getString(R.string.please_input_verification_code));
                    }
                } else if (mStatusFlag == FLAGE_REGISTER && nick.length() == 0) {
                    if(mSuccessCallback!=null){
                        mSuccessCallback.error(mContext.getString(R.string.please_input_nickname));
                    }
                } else {
                    String os = AppUtils.getOsInfo(true);
                    String lon = app.getLocationLon();
                    String lat = app.getLocationLat();
                    String email = mEtEmail.getText().toString();

                    // Reuse path: if a login or register already succeeded and the phone is
                    // unchanged, only the profile is requested again with the stored token, so the
                    // same code is not resent to the login endpoint.
                    if ((mRequestState & REQUEST_TYPE_LOGIN_SUCCESS) > 0
                            || (mRequestState & REQUEST_TYPE_REGISTER_SUCCESS) > 0) {
                        if (mLastPhone.equals(phone)) {
                            app.getUserInfo("LoginInputView", mContext, mLoginToken, reqSuccessListener(), registerPushErrorListener());
                        } else {
                            // A changed phone is recorded before the new request goes out, so a
                            // later confirm compares against this number.
                            mLastPhone = mEtPhoneNum.getText().toString();
                            if (mStatusFlag == FLAG_LOGIN) {
                                // The dialling code loses its "+" here, so "+44" is sent as "44";
                                // the same stripping happens for every code sent from this view.
                                app.login("LoginInputView", mContext, phone, vcode, os, lon, lat, countryCodeStr.replace("+", ""), reqLoginSuccessListener(), reqLoginErrorListener());
                            } else {
                                app.register("LoginInputView", mContext, phone, vcode, os, nick, lon, lat, countryCodeStr.replace("+", ""), email, reqRegisterSuccessListener(), reqRegisterErrorListener());
                            }
                        }
                    } else {
                        // First attempt in this session: the phone is recorded and the request
                        // matches the current mode.
                        mLastPhone = mEtPhoneNum.getText().toString();
                        if (mStatusFlag == FLAG_LOGIN) {
                            app.login("LoginInputView", mContext, phone, vcode, os, lon, lat, countryCodeStr.replace("+", ""), reqLoginSuccessListener(), reqLoginErrorListener());
                        } else {
                            app.register("LoginInputView", mContext, phone, vcode, os, nick, lon, lat, countryCodeStr.replace("+", ""), email,reqRegisterSuccessListener(), reqRegisterErrorListener());
                        }
                    }
                }
                break;

            case R.id.vcode_send:
                sendVcode();
            break;
            default:
                break;
        }
    }

    /**
     * Turns each "<<...>>" section of str into a ColoredClickableSpan that includes the markers.
     * For "A <<B>>", idx1 is 2, ">>" is at 5, so idx2 is 7 and the span covers "<<B>>". The scan
     * then resumes from idx2 for the next "<<".
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        int idx1 = str.indexOf("<<");
        int idx2 = 0;
        while (idx1 != -1) {
            idx2 = str.indexOf(">>", idx1) + 2;

            final String clickString = str.substring(idx1, idx2);
            ssb.setSpan(new ColoredClickableSpan(getResources().getColor(R.color.text_green)) {
                @Override
                public void onClick(View widget) {
                    widget.setSelected(false);
                    // Picks the page by checking whether the clicked text holds the
                    // service-agreement string; any other link opens the privacy page.
                    String url = clickString.contains(mContext.getString(R.string.service_agreement)) ? "about/tnc" : "about/privacy";

                    KMApplication mApplication = (KMApplication) mContext.getApplicationContext();
                    String webDomain = mApplication.getWebDomain();


                    // Opens the web domain plus the relative path, passes the current token, and
                    // uses the matching localized title.
                    gotoWebView(webDomain + url, mApplication.getToken(), clickString.contains(mContext.getString(R.string.service_agreement)) ? mContext.getString(R.string.service_agreement) : mContext.getString(R.string.privacy_policy));
                }
            }, idx1, idx2, 0);

            idx1 = str.indexOf("<<", idx2);
        }

        return ssb;
    }

    public void gotoWebView(String url,String token,String title){
        WebViewLauncher.openWebView(mContext, url, token, title);
    }

    /**
     * Start count down timer send vcode.
     */
    public void sendVcode() {
        // The button stays disabled until the countdown finishes or a response listener re-enables
        // it.
        mBtnVcode.setEnabled(false);
        KMApplication mApplication = (KMApplication) mContext.getApplicationContext();
        if (mStatusFlag == FLAG_LOGIN) {
            // The mode flag decides the endpoint: login mode asks the login-code service, register
            // mode the register-code service.
            mApplication.loginVcode("LoginInputView", mContext, mEtPhoneNum.getText().toString(), countryCodeStr.replace("+", ""), reqVcodeSuccessListener(), reqVcodeErrorListener());
        } else {
            mApplication.registerVcode("LoginInputView", mContext, mEtPhoneNum.getText().toString(), countryCodeStr.replace("+", ""), reqVcodeSuccessListener(), reqVcodeErrorListener());
        }

        // A new timer is created on each call and stored in mCountDownTimer; the response
        // listeners cancel the stored one.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left plus a localized suffix; with 59,400 ms left the label starts
                // with 59.
                mBtnVcode.setText((millisUntilFinished / 1000) + mContext.getString(R.string.seconds_to_resend));
            }

            @Override
            public void onFinish() {
                String time = mContext.getString(R.string.obtain_verification_code);
                mBtnVcode.setText(time);
                mBtnVcode.setEnabled(true);
            }
        }.start();
    }

    /**
     * Handles the code request: on success it may fill in a code returned by the server; on
     * "unknown user" it switches to registration; on any other error it resets the button.
     */
    public Response.Listener<JSONObject> reqVcodeSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    long error = response.getLong("error");
                    if (mContext != null) {
                        if (error == 0) {
                            Log.d("vcode", response.toString());
                            JSONObject data;
                            if (response.has("data")) {
                                data = response.getJSONObject("data");
                                // When the response carries a vcode it is shown in a toast and
                                // typed into the code field for the user.
                                if (data.has("vcode")) {
                                    long vcode = data.getLong("vcode");
                                    ToastUtils.showMessageOnce(mContext, "vcode:" + data.getLong("vcode"));
                                    mEtVcodeValue.setText(vcode + "");
                                }
                            }
                        } else if (error == 10006) {
                            mLayNick.setVisibility(VISIBLE);
                            mLayCountry.setVisibility(VISIBLE);
                            mLayEmail.setVisibility(VISIBLE);
                            mStatusFlag = FLAGE_REGISTER;
                            if(mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }
                            // The text and enabled state are restored before sendVcode, which
                            // disables the button again and starts a new countdown.
                            mBtnVcode.setText(mContext.getText(R.string.obtain_verification_code));
                            mBtnVcode.setEnabled(true);
                            ToastUtils.showMessageOnce(mContext, response.getString("err_msg"));
                            sendVcode();
                            Button loginConfirm = (Button) findViewById(R.id.login_confirm);
                            // The confirm button now reads as register, and the agreement links
                            // become visible only in this mode.
                            loginConfirm.setText(mContext.getString(R.string.button_register));
                            mAgreement.setVisibility(VISIBLE);
                        } else {
                            // Any other server error stops the countdown so the user can ask again
                            // right away.
                            if(mCountDownTimer != null){
                                mCountDownTimer.cancel();
                            }
                            mBtnVcode.setText(mContext.getText(R.string.obtain_verification_code));
                            mBtnVcode.setEnabled(true);
                            ResponseErrorHandler.handleError(response, mContext, true);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
    }

    /**
     * Error listener for the verification code request.
     * @return verification code error listener.
     */
    public Response.ErrorListener reqVcodeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is read but not used; the user only sees a generic network-error
                // toast, and the countdown keeps running.
                error.getMessage();
                if (mContext != null) {
                    ToastUtils.showMessageOnce(mContext, mContext.getString(R.string.network_error1));
                }
            }
        };
    }

    /**
     * Success listener for the register request.
     * @return register success listener.
     */
    public Response.Listener<JSONObject> reqRegisterSuccessListener() {
        // On success it stores the country code, the IM credentials and the token, then requests
        // the profile, logs in to IM and marks registration done. The profile listener later
        // completes the flow.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    long error = response.getLong("error");
                    if (mContext != null) {
                        Logger.logDebug("reqRegisterSuccessListener ......");
                        if (error == 0) {
                            KMApplication.getInstance().setCountryCode(countryCodeStr.replace("+", ""));
                            // UserRegister.parse reads the token and IM credentials that the next
                            // lines copy into fields and shared preferences.
                            UserRegister userRegister = UserRegister.parse(response);

                            mImLoginId = userRegister.getImLoginId();
                            mImLoginPw = userRegister.getImLoginPassword();

                            // The credentials are saved in shared preferences because the static
                            // loginIM reads them back later, outside this view.
                            app.getSharedPreferences().setString("im_login_id", mImLoginId);
                            app.getSharedPreferences().setString("im_login_pw", mImLoginPw);

                            mLoginToken = userRegister.getToken();
                            // The profile request uses the new token; its success listener calls
                            // requestAllSuccess, which installs the token and profile in the
                            // application.
                            app.getUserInfo("LoginInputView", mContext, mLoginToken, reqSuccessListener(), registerPushErrorListener());

                            loginIM(response);

                            mRequestState |= REQUEST_TYPE_REGISTER_SUCCESS;
                        } else if(error == 10006){
                            mLayNick.setVisibility(VISIBLE);
                            mStatusFlag = FLAGE_REGISTER;
                            if(mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }
                            mBtnVcode.setText(mContext.getText(R.string.obtain_verification_code));
                            mBtnVcode.setEnabled(true);
                            if(mSuccessCallback!=null){
                                mSuccessCallback.error(response.getString("err_msg"));
                            }
                        } else {
                            ResponseErrorHandler.handleError(response, mContext, true);
                            if(mSuccessCallback!=null){
                                mSuccessCallback.error(response.getString("err_msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
    }

    /**
     * Transport failures during registration go to the callback as a generic network error;
     * mRequestState is left unchanged.
     */
    public Response.ErrorListener reqRegisterErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                if(mSuccessCallback!=null){
                    mSuccessCallback.error(mContext.getString(R.string.network_error1));
                }
            }
        };
    }

    /**
     * Success listener for the login request.
     * @return login success listener.
     */
    public Response.Listener<JSONObject> reqLoginSuccessListener() {
        // On success it records the phone and token, builds a provisional UserInfo from the login
        // reply, stores the IM credentials, logs in to IM and then requests the full profile.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    long error = response.getLong("error");
                    if (mContext != null) {
                        Logger.logDebug("reqLoginSuccessListener ......");
                        if (error == 0) {

                                // The country code is stored without "+", in the same form as the
                                // one sent with the request.
                                KMApplication.getInstance().setCountryCode(countryCodeStr.replace("+", ""));
                            UserLogin userLogin = UserLogin.parse(response);

                            mLastPhone = mEtPhoneNum.getText().toString();
                            mLoginToken = userLogin.getToken();

                            // A provisional profile from the login reply; the phone comes from the
                            // input field. It is replaced when the profile request succeeds.
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId(userLogin.getUserId());
                            userInfo.setInfoDetail(userLogin.getInfo());
                            userInfo.setUserPhone(mEtPhoneNum.getText().toString());//强制
                            mUserInfo = userInfo;

                            mImLoginId = userLogin.getImLoginId();
                            mImLoginPw = userLogin.getImLoginPassword();
                            app.getSharedPreferences().setString("im_login_id", mImLoginId);
                            app.getSharedPreferences().setString("im_login_pw", mImLoginPw);

                            Logger.logDebug("登录成功,开始绑定服务!");

                            // No response is passed; this overload reads the IM id and password
                            // from the fields just set, and returns early if the id is null.
                            loginIM(null);

                            app.getUserInfo("LoginInputView", mContext, mLoginToken, reqSuccessListener(), registerPushErrorListener());
                            // The login bit is set after the profile request is sent; onClick
                            // later uses it together with mLastPhone to take the reuse path.
                            mRequestState |= REQUEST_TYPE_LOGIN_SUCCESS;
                        } else if(error == 10006){
                            // For an unknown number at login time the server message is shown in a
                            // modal dialog, and the callback gets an empty error string.
                            showErrorDialog(mContext, response.getString("err_msg"));
                            if(mSuccessCallback!=null){
                                mSuccessCallback.error("");
                            }
                        } else {
                            ResponseErrorHandler.handleError(response, mContext, true);
                            if(mSuccessCallback!=null){
                                mSuccessCallback.error(response.getString("err_msg"));
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A reply without a readable "error" field is reported as a network error.
                    if(mSuccessCallback!=null){
                        mSuccessCallback.error(mContext.getString(R.string.network_error1));
                    }
                }
            }
        };
    }
    /**
     * 登录im服务器
     * @param response
     */

    private void loginIM(JSONObject response) {

        if (mImLoginId == null) {
            Logger.logError("IM登陆失败");
            return ;
        }
        loginHelper.login2(mSuccessCallback,mImLoginId, mImLoginPw, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                LoginHelper2.getInstance().setLoginState(YWLoginState.success);
                // A flag in shared preferences, set to true after each successful IM login.
                KMApplication.getInstance().getSharedPreferences().setBoolean("im_visitor", true);
                UserProfileHelper.registerCallbacks();
                Logger.logDebug("im 登录成功");
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String arg1) {
                Logger.logError("im login error:" + arg1);
            }
        });
    }

    /**
     * Logs in to IM with the credentials saved in shared preferences, behind a progress dialog,
     * and then opens a chat with targetId. When targetId is empty it opens a chat with the
     * customer-service account from AliImConfig. It does nothing when no IM id has been saved, so
     * it depends on an earlier login or registration having stored one.
     */
    public static void loginIM(final Context context, final  String targetId) {
        if (!TextUtils.isEmpty(KMApplication.getInstance().getSharedPreferences().getString("im_login_id"))) {
            String mImLoginId = KMApplication.getInstance().getSharedPreferences().getString("im_login_id");
            String mImLoginPw = KMApplication.getInstance().getSharedPreferences().getString("im_login_pw");
            // The dialog is not cancelable and is dismissed in both the success and error
            // callbacks, so neither outcome leaves it on screen.
            final Dialog dialog = CustomProgress.show(context, context.getResources().getString(R.string.bbt_pull_to_refresh_footer_refreshing_label), false, null);

            LoginHelper2.getInstance().login2(null,mImLoginId, mImLoginPw, new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    LoginHelper2.getInstance().setLoginState(YWLoginState.success);
                    dialog.dismiss();
                    KMApplication.getInstance().getSharedPreferences().setBoolean("im_visitor", true);
                    UserProfileHelper.registerCallbacks();
                    if (!TextUtils.isEmpty(targetId)) {
                        // A non-empty targetId opens a direct chat; the IM kit builds the intent
                        // and the given context starts it.
                        Intent intent = LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(targetId);
                        context.startActivity(intent);
                    } else {
                        EServiceContact serviceContact = new EServiceContact(AliImConfig.getCsAccount(), AliImConfig.getAppId());
                        final Intent intent = LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(serviceContact);
                        context.startActivity(intent);
                    }
                    Logger.logDebug("im 登录成功");
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int arg0, String arg1) {
                    // On error the dialog is dismissed and no chat opens; the caller is not
                    // notified.
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Error listener for the login request.
     * @return login error listener.
     */
    public Response.ErrorListener reqLoginErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                if(mSuccessCallback!=null){
                    mSuccessCallback.error(mContext.getString(R.string.network_error1));
                }
            }
        };
    }

    /**
     * Error listener for the profile request. It reads the error text from the application rather
     * than mContext, and reports a generic network error to the callback.
     */
    public Response.ErrorListener registerPushErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                if(mSuccessCallback!=null){
                    mSuccessCallback.error(app.getString(R.string.network_error1));
                }
            }
        };
    }

    /**
     * Success listener for the user info request.
     * @return user info success listener.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        // Parses the full profile, replaces the provisional one, sets the profile bit and lets
        // requestAllSuccess finish. Any non-zero error code is passed to the callback with the
        // server message.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    long error = response.getLong("error");
                    if (mContext != null) {
                        if (error == 0) {
                            Logger.logDebug("获取用户资料成功.");
                            UserInfo userInfo = UserInfo.parse(response);

                            mUserInfo = userInfo;
                            // The bit must be set before requestAllSuccess, which checks the mask.
                            mRequestState |= REQUEST_TYPE_GET_USER_INFO_SUCCESS;

                            requestAllSuccess(response);
                                // This preference is written after requestAllSuccess, so it is not
                                // yet set while the success callback runs.
                                KMApplication.getInstance().getSharedPreferences().setBoolean("notBusiness", false);
                        } else {
                            Logger.logDebug("获取用户资料错误.");
                            if(mSuccessCallback!=null){
                                mSuccessCallback.error(response.getString("err_msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    if(mSuccessCallback!=null){
                        mSuccessCallback.error(mContext.getString(R.string.network_error1));
                    }
                }
            }
        };
    }

    /**
     * Final step: installs mUserInfo and mLoginToken in the application and reports success. Each
     * branch checks whether the mask and the mode's pair of bits share any bit (a result above 0).
     * Because the profile listener has just set REQUEST_TYPE_GET_USER_INFO_SUCCESS, that check
     * passes whenever it is called from there.
     */
    public void requestAllSuccess(JSONObject response){
        if(mStatusFlag == FLAG_LOGIN) {
            if ((mRequestState & (REQUEST_TYPE_LOGIN_SUCCESS | REQUEST_TYPE_GET_USER_INFO_SUCCESS )) > 0) {
                app.setUserInfo(mUserInfo);
                app.setToken(mLoginToken);
                if(mSuccessCallback!=null){
                    mSuccessCallback.success(response);
                }
            }
        } else {
            if ((mRequestState & (REQUEST_TYPE_REGISTER_SUCCESS | REQUEST_TYPE_GET_USER_INFO_SUCCESS)) > 0) {
                app.setUserInfo(mUserInfo);
                app.setToken(mLoginToken);
                if(mSuccessCallback!=null){
                    mSuccessCallback.success(response);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(position != 0){
            // The "" + prefix turns whatever getCountryCode returns into a string.
            countryCodeStr = "" + CountryCodes.getInstance(mContext).getCountryCode(position == mSwappedIndex ? 0 : position);
        } else {
            countryCodeStr = mDefaultCountryCode;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows a one-button notice dialog with the given message; its callback does nothing, so
     * closing it has no further effect.
     */
    private void showErrorDialog(Context context, String error_msg) {
        DialogSure mDialogSure = new DialogSure(context);
        mDialogSure.setContent(false, false, "", context.getResources().getString(R.string.ok), context.getResources().getString(R.string.notice), error_msg, R.drawable.general_icon_popup_attention_blue);
        mDialogSure.setCallback(new DialogSure.SureCallBack() {
            @Override
            public void dialogCall(boolean b) {
            }
        });
        mDialogSure.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels every queued request tagged "LoginInputView", the tag passed on each request
        // from this view, so no listener runs after the view leaves the window.
        VolleyRequestUtil.cancelRequestsByTag("LoginInputView");
    }
}
