/*
 * Asks the server for the number of new messages as soon as an instance is constructed, but only
 * when the application holds a non-empty token; otherwise nothing is sent and the callback is
 * never called. When error is 0, the success listener stores data.new_message_num in the
 * application and passes the response to the callback. Any other error code is handed to
 * ResponseErrorHander instead. Transport failures reach the callback's error method as the error's
 * text.
 */
package com.oblanix.user.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.ui.interf.MessagesUpdateCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNumCheck {
    private Context mContext;
    private KMApplication app;
    private MessagesUpdateCallbacks mCallback;

    /**
     * 执行定时消息同步
     * @param callback
     */
    public MessageNumCheck(Context context, MessagesUpdateCallbacks callback) {
        this.mContext = context;
        this.mCallback = callback;
        String token = KMApplication.getInstance().getToken();
        if(token!=null&&token.length()>0) {
            Logger.logDebug("MessageNumCheck!");
            KMApplication.getInstance().messageNewNum("MessageNumCheck", mContext, reqSuccessListener(),
                    reqUpdateErrorListener());
        }
    }

    /**
     * message new num count successful process
     * @return
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(response != null) {
                        // A missing or non-numeric error field, or a missing data object, throws
                        // JSONException; it is only printed and the callback is not told.
                        if (response.getInt("error") == 0) {
                            // optInt falls back to 0 when new_message_num is absent, so the stored
                            // count is then reset to 0.
                            int messageNum = response.getJSONObject("data").optInt("new_message_num", 0);
                            KMApplication.getInstance().setNewMessageNum(messageNum);
                            if (mCallback != null) {
                                mCallback.success(response);
                            }
                        } else {
                            // On a non-zero error code the callback gets neither success nor
                            // error.
                            ResponseErrorHander.handleError(response, mContext, false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * message new num count failure process
     * @return
     */
    public Response.ErrorListener reqUpdateErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                Logger.logDebug("MessageNumCheck" + error);
                if (mCallback != null) {
                    mCallback.error(error.toString());
                }
            }
        };
    }
}
