/*
 * Turns a link string into app navigation. Depending on the link, it starts an activity, opens a
 * web view, runs a page script, or sends a request whose reply picks the screen. Each public entry
 * point first tries openSchemeLink, which matches the whole link against the bbto: constants. If
 * that fails, parseLinkParts scans the slash-separated segments for a type marker and the value
 * after it, and the caller dispatches on that type. progressDialog and customId are written before
 * a request and read in its Volley callback, so overlapping requests on one handler share them.
 */
package com.oblanix.user.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.activity.ConversationActivity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.payment.PaymentHelper;
import com.oblanix.user.ui.activity.ActivityCupon;
import com.oblanix.user.ui.activity.ActivityRegion;
import com.oblanix.user.ui.activity.ActivitySetting;
import com.oblanix.user.ui.activity.AdsListActivity;
import com.oblanix.user.ui.activity.AssitDetailActivity;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewBuyActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.activity.NewSendActivity;
import com.oblanix.user.ui.activity.NewTakeActivity;
import com.oblanix.user.ui.activity.WebPayActivity;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.aliim.AliImConfig;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.bbtim.im.ChannelNames;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {
    public static final String SCHEME = "bbto:";
    public static final String SHOPPER = SCHEME + "shopper";
    public static final String SHOPPER_MERCHANT = SCHEME + "shoppermerchant";
    public static final String PROMOTION_LIST = SCHEME + "promotionlist";
    public static final String CUSTOM_ORDER = SCHEME + "custom_order";
    public static final String COUPON_REDEEM = SCHEME + "couponredeem";
    public static final String BUY = SCHEME + "buy";
    public static final String DELIVER = SCHEME + "deliver";
    public static final String PICKUP = SCHEME + "pickup";
    public static final String COUPON = SCHEME + "coupon";
    public static final String SETTING = SCHEME + "setting";
    public static final String SETTING_CITY = SCHEME + "settingcity";
    public static final String MY_NOTIFICATION = SCHEME + "mynotification";
    public static final String RABBIT = SCHEME + "rabbit";
    public static final String ASSISTANT = SCHEME + "assistant";
    public static final String ASSISTANT_MESSAGE = SCHEME + "assistantmessage";

    public static final String SHOPPER_SEARCH_PRODUCT_TAG = SCHEME + "shoppersearchproduct_tag";
    public static final String SHOPPER_SEARCH_USER_SCENE = SCHEME + "shoppersearchuser_scene";
    public static final String BUY_CATEGORY = SCHEME + "buycategory";
    public static final String DELIVER_CATEGORY = SCHEME + "delivercategory";
    public static final String PICKUP_CATEGORY = SCHEME + "pickupcategory";

    /**
     * Tag passed to every network request and payment notification made here.
     */
    private String requestTag;
    /**
     * Used to build intents, start activities, read strings and show the dialog. openWebViewLink's
     * payment branches cast it to WebPayActivity in order to finish it.
     */
    private Context context;
    /**
     * Loading dialog shown before a custom_order or orderDetail request. A later request replaces
     * the reference, and dismissProgress acts only on the most recent one.
     */
    private Dialog progressDialog;
    /**
     * Id from the last custom_order link, kept so adsDetailListener can stamp it onto the parsed
     * entity when the reply arrives.
     */
    private String customId;

    public DeepLinkHandler(String requestTag, Context context) {
        this.requestTag = requestTag;
        this.context = context;
    }

    /**
     * Ignores empty links, lets openSchemeLink start scheme links, and parses the rest into a type
     * and value. A non-empty type picks the screen or request. With no type, a link containing
     * "http" opens through WebViewLauncher with the user's token, and a link with no slash is
     * taken as a bare coupon id. isSaveForNotification adds FLAG_ACTIVITY_NEW_TASK to the intents
     * built here and is passed on to openSchemeLink as its newtask flag.
     */
    public void openLink(String deepLink, String title, boolean isSaveForNotification){
        if (TextUtils.isEmpty(deepLink)) return ;
        if(openSchemeLink(deepLink, isSaveForNotification)) return ;

        Intent intent = new Intent();
        if (isSaveForNotification)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String[] items = deepLink.split("/");

        String[] strings = parseLinkParts(items, deepLink);
        String schema = strings[0];

        if (!TextUtils.isEmpty(schema)) {
            if (schema.equals("custom_order")) {
                // Shown before the request so adsDetailListener or errorListener can dismiss it
                // when the reply lands.
                progressDialog = CustomProgress.show(
                        context,
                        context.getResources().getString(R.string.loading), false, null);
                // Saved before the call because the reply listener has no other way to learn which
                // id was requested.
                customId = strings[1];
                KMApplication.getInstance().getAdsDetail(
                        requestTag,
                        context,
                        strings[1],
                        adsDetailListener(), errorListener());
            } else if (schema.equals("coupon")) {
                // Users without a token or phone number go to login carrying the id as "couponid".
                // Signed-in users go straight to the coupon screen with "idTocoupon".
                if (TextUtils.isEmpty(KMApplication.getInstance().getToken())
                        || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo()
                        .getUserPhone())) {
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("couponid", "" + strings[1]);
                } else {
                    intent.setClass(context, ActivityCupon.class);
                    intent.putExtra("idTocoupon", "" + strings[1]);
                }
                context.startActivity(intent);
            } else if (schema.equals("orderDetail")) {
                // orderDetail is handled only in this method; openWebViewLink has no branch for
                // it.
                progressDialog = CustomProgress.show(
                        context,
                        context.getResources().getString(R.string.loading), false, null);
                KMApplication.getInstance().orderInfo(requestTag, context, strings[1],
                        orderInfoListener(), errorListener());
            } else if (schema.equals("shopper")) {
                // When e-mall support is off, the link does nothing.
                if(KMApplication.getInstance().isSupportEMall()) {
                    intent.setClass(context, EMallActivity.class);
                    context.startActivity(intent);
                }
            } else if (schema.equals("shopEmall")) {
                if(KMApplication.getInstance().isSupportEMall()) {
                    intent.setClass(context, EMallActivity.class);
                    intent.putExtra("shopId", strings[1]);
                    context.startActivity(intent);
                }
            } else if (schema.equals("recommend")) {
                intent.setClass(context, AdsListActivity.class);
                context.startActivity(intent);
            }

        } else {
            // Plain substring test, so any link without a recognised marker that contains "http"
            // anywhere opens in the web view.
            if (deepLink.contains("http")) {
                WebViewLauncher.openWebView(context, deepLink, KMApplication.getInstance().getToken(), title);
            }else if (!deepLink.contains("/")) {
                if (TextUtils.isEmpty(KMApplication.getInstance().getToken())
                        || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo()
                        .getUserPhone())) {
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("couponid", "" + deepLink);
                } else {
                    intent.setClass(context, ActivityCupon.class);
                    intent.putExtra("idTocoupon", "" + deepLink);
                }
                context.startActivity(intent);
            }
        }

    }

    /**
     * Convenience overloads default to no new-task flag; the single-argument one also uses an
     * empty title.
     */
    public void openLink(String deepLink, String title){
        openLink(deepLink, title, false);
    }

    public void openLink(String deepLink){
        openLink(deepLink,"", false);
    }

    /**
     * Parses links met inside a WebView the same way openLink does; the result tells whether this
     * method consumed the link. Empty links, scheme links and any link with a recognised type
     * return true, even when nothing is started. With no type, the getUserLocation, im_text and
     * payment action URLs are handled and return true. Other links are loaded into m_webview when
     * it has no hit-test result; otherwise the method returns false.
     */
    public boolean openWebViewLink(String deepLink, WebView m_webview) {
        if (TextUtils.isEmpty(deepLink)) return true;
        if(openSchemeLink(deepLink, false)) return true;

        Intent intent = new Intent();
        String[] items = deepLink.split("/");

        String[] strings = parseLinkParts(items, deepLink);
        String schema = strings[0];

        if (!TextUtils.isEmpty(schema)) {
            if (schema.equals("custom_order")) {
                progressDialog = CustomProgress.show(
                        context,
                        context.getString(R.string.loading), false,
                        null);
                customId = strings[1];
                KMApplication.getInstance().getAdsDetail(
                        requestTag,
                        context,
                        strings[1],
                        adsDetailListener(), errorListener());
            } else if (schema.equals("coupon")) {
                if (TextUtils.isEmpty(KMApplication.getInstance().getToken())
                        || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo()
                        .getUserPhone())) {
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("couponid", "" + strings[1]);
                } else {
                    intent.setClass(context, ActivityCupon.class);
                    intent.putExtra("idTocoupon", "" + strings[1]);
                }
                context.startActivity(intent);
            } else if (schema.equals("shopper")) {
                if(KMApplication.getInstance().isSupportEMall()) {
                    intent.setClass(context, EMallActivity.class);
                    context.startActivity(intent);
                    return true;
                }else{
                    return true;
                }
            } else if (schema.equals("shopEmall")) {
                if(KMApplication.getInstance().isSupportEMall()) {
                    intent.setClass(context, EMallActivity.class);
                    intent.putExtra("shopId", strings[1]);
                    context.startActivity(intent);
                    return true;
                }else{
                    return true;
                }
            } else if (schema.equals("recommend")) {
                intent.setClass(context, AdsListActivity.class);
                context.startActivity(intent);
            }

            // Reached for custom_order, coupon and recommend, so every parsed type counts as
            // consumed.
            return true;
        } else {
            // Appends a space to the user agent on each call, then passes "lat,lon" to the page's
            // setUserLocation function, for example javascript:setUserLocation('31.2,121.4').
            if (deepLink.contains("://action/getUserLocation")){
                m_webview.getSettings()
                        .setUserAgentString(
                                m_webview.getSettings()
                                        .getUserAgentString()
                                        + " ");
                String coord = KMApplication.getInstance().getLocationLat()
                        + ","+KMApplication.getInstance().getLocationLon();
                String loadurl = "javascript:setUserLocation('"
                        + coord + "')";
                m_webview.loadUrl(loadurl);
                return true;
            }else if (deepLink.contains("://action/im_text/")) {
                String text = deepLink.split("://action/im_text/", -1)[1];
                openAssistantChat(text, false);
                return true;
            }else if (deepLink.contains("://action/paymentSuccess")){
                // Success reports 1, while failure or cancel report 2, each with the same final
                // argument 4; the payment screen is then closed.
                PaymentHelper.notifyPaymentResult(requestTag,context,1,4);
                ((WebPayActivity)context).finish();
                return true;
            }else if (deepLink.contains("://action/paymentFailure")||deepLink.contains("://action/paymentCancel")){
                PaymentHelper.notifyPaymentResult(requestTag,context,2,4);
                ((WebPayActivity)context).finish();
                return true;
            } else {
                // Only a null hit-test result leads to loading here. With a non-null result, the
                // method falls through to return false.
                final WebView.HitTestResult hitTestResult = m_webview.getHitTestResult();
                if (!TextUtils.isEmpty(deepLink)&&hitTestResult == null) {
                    String uaSuffix = AppUtils.getUserAgentSuffix(context);
                    // The contains check stops the suffix being appended again on every load.
                    if (!m_webview.getSettings().getUserAgentString().contains(uaSuffix)) {
                        m_webview.getSettings()
                                .setUserAgentString(
                                        m_webview.getSettings()
                                                .getUserAgentString()
                                                + " "
                                                + uaSuffix);
                    }
                    m_webview.loadUrl(deepLink);
                    return true;
                }
            }

            return false;
        }
    }

    // Returns {type, value} where value is the path segment following the type marker
    private String[] parseLinkParts(String[] items, String deepLink) {
        // Both slots start empty, so a link without a marker returns type "", and a marker in the
        // last segment leaves the value "". The markers custom_order, redeem (as coupon),
        // orderDetail and merchant (as shopEmall) take the next segment as value, while shopper
        // and promotion (as recommend) stop at once. For "x/shopper/merchant/45", shopper is
        // skipped because the link contains "shopper/merchant"; merchant then gives type
        // "shopEmall" and value "45".
        String[] strings = new String[] { "", "" };
        boolean isNeedLink = false;
        for (String item : items) {
            // The segment after a value-taking marker is taken as is, even if empty or itself a
            // marker.
            if (isNeedLink) {
                strings[1] = item;
                break;
            }
            if (item.equals("custom_order")) {
                isNeedLink = true;
                strings[0] = "custom_order";
            } else if (item.equals("redeem")) {
                isNeedLink = true;
                strings[0] = "coupon";
            } else if (item.equals("orderDetail")) {
                isNeedLink = true;
                strings[0] = "orderDetail";
            } else if (item.equals("shopper")) {
                if (!deepLink.contains("shopper/merchant")) {
                    strings[0] = "shopper";
                    break;
                }
            } else if (item.equals("merchant")) {
                isNeedLink = true;
                strings[0] = "shopEmall";
            } else if (item.equals("promotion")) {
                strings[0] = "recommend";
                break;
            }
        }
        return strings;
    }

    /**
     * Builds the reply handler for custom_order requests. A reply with error 0 is parsed into an
     * ad entity and stamped with customId. Its type_id picks the target: 1 buy, 2 take, 4 send, 5
     * customer-service chat; other values start nothing. Non-zero errors are shown as a toast when
     * the context's class name contains "com.alibaba", and passed to ResponseErrorHandler
     * otherwise.
     */
    private Response.Listener<JSONObject> adsDetailListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first so the dialog closes whatever the reply holds.
                dismissProgress();
                try {
                    if (response.getLong("error") == 0) {
                        JSONObject dataObject = response
                                .getJSONObject("data");
                        BuyOrderEntity buyItem = BuyOrderEntity
                                .parseAds(dataObject);
                        buyItem.setCustom_id(customId);
                        Class activityClass = null;
                        switch (Integer.parseInt(buyItem.getType_id())){
                            case 1:
                                activityClass = NewBuyActivity.class;
                                break;
                            case 2:
                                activityClass = NewTakeActivity.class;
                                break;
                            case 4:
                                activityClass = NewSendActivity.class;
                                break;
                        }
                        Intent link_url = null;
                        if (Integer.parseInt(buyItem.getType_id()) == 5){ //创建聊天界面
                            // A missing IM kit or a failed IM login logs the user out and sends
                            // them to login before the token check is made.
                            if (LoginHelper2.getInstance().getIMKit() == null
                                    || LoginHelper2.getInstance().getIMKit().getIMCore()
                                    .getLoginState() == YWLoginState.fail) {
                                KMApplication.getInstance().logout();
                                link_url = new Intent(context, LoginActivity.class);
                            } else if (TextUtils.isEmpty(KMApplication.getInstance().getToken()) || TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
                                link_url = new Intent(context, LoginActivity.class);
                            } else {
                                // Chats with the configured service account; CLEAR_TOP and the
                                // title "name\ncontent" are set on the intent the IM kit returns.
                                EServiceContact contact = new EServiceContact(AliImConfig.getCsAccount(), AliImConfig.getAppId());
                                link_url = LoginHelper2.getInstance().getIMKit().getChattingActivityIntent(contact);
                                link_url.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                link_url.putExtra("title", buyItem.getName()+"\n"+buyItem.getAssitContent());
                            }
                        } else if (activityClass != null) {
                            link_url = new Intent(context, activityClass);
                            link_url.putExtra("data", buyItem);
                        }
                        // Stays null for unmapped type ids, so those replies only close the
                        // dialog.
                        if (link_url != null)
                            context.startActivity(link_url);

                    } else {
                        if (context.getClass().toString().contains("com.alibaba")) {
                            ToastUtils.showMessageOnce(context, response.optString("err_msg", ""));
                        } else {
                            ResponseErrorHandler.handleError(response, context, true);
                        }
                    }
                } catch (JSONException e) {
                    // The dialog was already dismissed above; dismissProgress checks isShowing, so
                    // this second call has no further effect.
                    dismissProgress();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Reply handler for orderDetail requests. On error 0, the parsed order is handed to
     * KMApplication.addOrderInfoItem and AssitDetailActivity is started with only the order id as
     * "data". Errors follow the same toast or ResponseErrorHandler split as adsDetailListener.
     */
    private Response.Listener<JSONObject> orderInfoListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress();
                try {
                    if (response.getLong("error") == 0) {
                        Logger.logInfo("----" + response.toString());
                        JSONObject dataObject = response
                                .getJSONObject("data");
                        BuyOrderEntity orderItem = BuyOrderEntity
                                .parse(dataObject);

                        KMApplication.getInstance().addOrderInfoItem(orderItem);
                        Intent orderStep = new Intent(context, AssitDetailActivity.class);
                        orderStep.putExtra("data", orderItem.getOrder_id());
                        context.startActivity(orderStep);

                    } else {
                        if (context.getClass().toString().contains("com.alibaba")) {
                            ToastUtils.showMessageOnce(context, response.optString("err_msg", ""));
                        } else {
                            ResponseErrorHandler.handleError(response, context, true);
                        }
                    }
                } catch (JSONException e) {
                    dismissProgress();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Network-failure handler shared by both requests: closes the dialog and shows the network
     * error toast when a context is present.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                if (context != null)
                    ToastUtils.showMessageOnce(context,
                            context.getString(R.string.network_error1));
            }
        };
    }

    /**
     * The null and isShowing checks let this run on every reply path, even when no dialog was
     * created or it is already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Compares the slash-stripped link with the bbto: constants and returns true only when
     * something was opened. Exact matches (home, buy, deliver, pickup, rabbit, coupon, setting)
     * and a settingcity substring first pick a plain target class. One else-if chain then runs, so
     * the notification, assistant and parameterised branches win; the plain target is used only if
     * none of them match. newtask adds FLAG_ACTIVITY_NEW_TASK only to the plain target and the
     * assistant chat.
     */
    private boolean openSchemeLink(String input, boolean newtask) {
        boolean flag = false;
        Class targetClass = null;
        String deepLink = input.replaceAll("/", "");
        if (deepLink.equals(SCHEME)){
            targetClass = NewHomeActivity.class;
        }
        if (deepLink.equals(BUY)){
            targetClass = NewBuyActivity.class;
        }
        if (deepLink.equals(DELIVER)){
            targetClass = NewSendActivity.class;
        }
        if (deepLink.equals(PICKUP)){
            targetClass = NewTakeActivity.class;
        }
        if (deepLink.equals(RABBIT)){
            targetClass = NewHomeActivity.class;
        }
        if (deepLink.equals(COUPON)){
            targetClass = ActivityCupon.class;
        }
        if (deepLink.equals(SETTING)){
            targetClass = ActivitySetting.class;
        }
        // Uses contains, not equals, so "bbto:settingcity" followed by any text still opens the
        // region screen.
        if (deepLink.contains(SETTING_CITY)){
            targetClass = ActivityRegion.class;
        }
        if (deepLink.equals(MY_NOTIFICATION)){
            // Opens the notification page under the web domain with the user's token and the
            // messages title.
            String url = KMApplication.getInstance().getWebDomain()+"my/notification";
            WebViewLauncher.openWebView(context, url, KMApplication.getInstance().getToken(), context.getString(R.string.messages));
            flag = true;
        }
        else if (deepLink.contains(ASSISTANT)){
            // assistantmessage also contains assistant, so both land here. The text is what
            // remains after removing assistantmessage, such as "hello" from the example above; a
            // plain assistant link gives empty text.
            String text = deepLink.contains(ASSISTANT_MESSAGE)?deepLink.replace(ASSISTANT_MESSAGE, ""):"";
            openAssistantChat(text, newtask);
            flag = true;
        }
        else if (deepLink.contains(SHOPPER_SEARCH_PRODUCT_TAG)){
            Intent intent = new Intent(context, EMallActivity.class);
            // replaceAll takes a regex, but these keywords hold only letters, a colon and
            // underscores, so they match literally. What remains, for example "shoes" from
            // "bbto:shoppersearchproduct_tagshoes", becomes the extra.
            intent.putExtra("product_tag", deepLink.replaceAll(SHOPPER_SEARCH_PRODUCT_TAG, ""));
            context.startActivity(intent);
            flag = true;
        }
        else if (deepLink.contains(SHOPPER_SEARCH_USER_SCENE)){
            Intent intent = new Intent(context, EMallActivity.class);
            intent.putExtra("scene_tag", deepLink.replaceAll(SHOPPER_SEARCH_USER_SCENE, ""));
            context.startActivity(intent);
            flag = true;
        }
        else if (deepLink.contains(BUY_CATEGORY)){
            Intent intent = new Intent(context, NewBuyActivity.class);
            intent.putExtra("category_id", deepLink.replaceAll(BUY_CATEGORY, ""));
            context.startActivity(intent);
            flag = true;
        }
        else if (deepLink.contains(DELIVER_CATEGORY)){
            Intent intent = new Intent(context, NewSendActivity.class);
            intent.putExtra("category_id", deepLink.replaceAll(DELIVER_CATEGORY, ""));
            context.startActivity(intent);
            flag = true;
        }
        else if (deepLink.contains(PICKUP_CATEGORY)){
            Intent intent = new Intent(context, NewTakeActivity.class);
            intent.putExtra("category_id", deepLink.replaceAll(PICKUP_CATEGORY, ""));
            context.startActivity(intent);
            flag = true;
        }

        else if (targetClass != null) {
            // Reached only when no branch above matched, so the plain target class chosen earlier
            // is started here.
            Intent intent2 = new Intent(context, targetClass);
            if (newtask)
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
            flag = true;
        }
        return flag;
    }

    /**
     * Opens the customer-service conversation for logged-in users after initialising the IM layer,
     * passing token, type "CS", user id and the service channel name. Anyone not logged in gets
     * the login screen, and the text is dropped. The text is URL-decoded into the title. A
     * malformed escape such as "%zz" throws IllegalArgumentException, which is caught, so the chat
     * still opens without a title.
     */
    private void openAssistantChat(String text, boolean newtask) {
        if(KMApplication.getInstance().isLogin()) {
            KMApplication.getInstance().initBBTIm();
            Intent intent = new Intent(context, ConversationActivity.class);
            intent.putExtra("token", KMApplication.getInstance().getToken());

            intent.putExtra("conversation_type", "CS");
            intent.putExtra("loginId", KMApplication.getInstance().getUserInfo().getUserId());
            intent.putExtra("talkTo", ChannelNames.withEmptyPrefix(KMApplication.TEST_CSID));
            if (!TextUtils.isEmpty(text)) {
                try {
                    intent.putExtra("title", URLDecoder.decode(text, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (newtask)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
}
