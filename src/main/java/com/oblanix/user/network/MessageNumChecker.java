package com.oblanix.user.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.ui.interf.MessagesUpdateCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNumChecker {

    private MessagesUpdateCallbacks callbacks;
    private static String userId;
    private KMApplication app;
    private Context context;

    public MessageNumChecker(String userId, Context context, MessagesUpdateCallbacks listCallbacks) {
        this.userId = userId;
        this.context = context;
        this.callbacks = listCallbacks;

        final String token = KMApplication.getInstance().getToken();
        if (token != null && token.length() > 0) {
            Logger.logDebug("MessageNumCheck!");
            KMApplication.getInstance().messageNewNum(this.userId, this.context, createSuccessListener(), createErrorListener());
        }
    }

    public Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        final int error_code = response.getInt("error");
                        if (error_code == 0) {
                            final JSONObject data = response.getJSONObject("data");
                            final int newMsgNum = data.optInt("new_message_num",0);
                            KMApplication.getInstance().setNewMessageNum(newMsgNum);
                                if (callbacks != null) {
                                    callbacks.success(response);
                                }
                        } else {
                            ResponseErrorHandler.handleError(response, context, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
                Logger.logDebug("MessageNumCheck" + error);
                if (callbacks != null) {
                    callbacks.error(error.toString());
                }
            }
        };
    }
}
