/*
 * Home screen that sets up its action bar, creates an external folder and starts a one-shot
 * location fix, then on each resume keeps push messaging running and registered. Push setup has
 * two stages. The push service is started until the application reports status 1 and a push
 * registration. Only then is the token sent to the backend, whose success listener sets the flag
 * that ends the retries. Location and pending requests are torn down in onDestroy.
 */
package com.oblanix.user.base;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.LocationHelper;
import com.oblanix.map.LocationInfo;
import com.oblanix.messaging.PushServiceProvider;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.CommonUtils;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.network.VolleyRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";
    private Context mContext;
    // 定位客户端
    LocationHelper mBBTLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HomeActivity.this;
        this.setActionBarItemVisible(7);
        this.setActionBarHomeIcon(R.drawable.ab_icon_mine);
        this.setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
        this.setActionBarItemIcon(4, R.drawable.ab_icon_ads);
        FileUtils.createExternalDir("/bbt_user");
        updateLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        KMApplication.getInstance().getAnalyticsHandler().onResume(mContext, TAG);
        // If either check fails, the service is restarted and backend registration waits for a
        // later resume.
        if (PushServiceProvider.getPushManager().getPushStatus(getApplicationContext()) != 1
            || !KMApplication.getInstance().getPushRegister()) {
            PushServiceProvider.getPushManager().startService(getApplicationContext(), null);
        } else {
            if (!KMApplication.getInstance().getBBtPushRegister()) {
                registerPushService();
            }
        }


        // The flag is removed after opening so later resumes of the same intent do not reopen the
        // link; the url extra stays but is ignored without the flag.
        if (getIntent().hasExtra("isSwithUrl")){
            new DeepLinkHandler(TAG, this).openLink(getIntent().getStringExtra("url"),"",false);
            getIntent().removeExtra("isSwithUrl");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KMApplication.getInstance().getAnalyticsHandler().onPause(mContext, TAG);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        // Cancels Volley requests filed under this screen's TAG, the same value handed to
        // pushRegister.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
    }

    @Override
    public void onActionBarHomeClick() {
        super.onActionBarHomeClick();
    }

    @Override
    public void onActionBarItemClick(int itemId) {
        super.onActionBarItemClick(itemId);
    }

    void registerPushService() {
        KMApplication app = KMApplication.getInstance();
        String appFlag = AppUtils.getAppFlag(app);
        String version = AppUtils.getVersion(app);
        String pushToken = app.getPushToken();
        String token = app.getToken();
        // With either token blank, nothing is sent and the backend flag stays false, so the next
        // onResume tries again.
        if (!CommonUtils.isBlank(token) && !CommonUtils.isBlank(pushToken)) {
            app.pushRegister(TAG, mContext, appFlag, version, pushToken, token, registerPushSuccessListener(),
                registerPushErrorListener());
        }

    }

    public Response.Listener<JSONObject> registerPushSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only an "error" value of "0" marks success; any other value, or a missing
                    // field that throws JSONException, leaves the flag false.
                    if (response.getString("error").equals("0")) {
                        KMApplication.getInstance().setBBTPushRegister(true);
                        Logger.logDebug("示例平台后台注册成功!");
                    }else{
						Logger.logDebug("示例平台后台注册失败!");
					}
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

        };
    }

    public Response.ErrorListener registerPushErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
            }
        };
    }


    /**
     * 使用单次定位请求，自动停止定位。
     * */
    public void updateLocation() {

        // 没有定位客户端时，先初始化LocationHelper
        if (mBBTLocationClient == null) {
            // Created lazily with the application context; an existing client is reused rather
            // than replaced.
            mBBTLocationClient = new LocationHelper(this.getApplicationContext());

        }
		mBBTLocationClient.startLocation(AppUtils.getLocationType(), 1, 1000,new BBTLocationCallback() {

			@Override
			public void onChange(String city, double latitude, double longitude, float accuracy, String address) {
				// A fix is kept only with a non-blank city and coordinates that are neither 0 nor
				// Double.MIN_VALUE; other fixes are ignored and the client keeps running.
				if (!CommonUtils.isBlank(city) && latitude != 0.0f && latitude != Double.MIN_VALUE
						&& longitude != 0.0f && longitude != Double.MIN_VALUE) {

					LocationInfo locationInfo = new LocationInfo(city, latitude, longitude, accuracy, address);
					KMApplication.getInstance().updateLocation(locationInfo);
					// Stopping on the first kept fix makes the request one-shot.
					stopLocation();
					return;
				}

			}
		});

    }

    /**
     * With no client it does nothing, so the callback and onDestroy can both call it; nulling the
     * field lets updateLocation build a new client.
     */
    public void stopLocation() {
        if (mBBTLocationClient != null) {
            mBBTLocationClient.stopLocation();
            mBBTLocationClient.release();
            mBBTLocationClient = null;
        }
    }

}
