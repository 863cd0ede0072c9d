/*
 * Callback contract for receiving a parsed JSON object response.
 */
package com.oblanix.user.base;

import org.json.JSONObject;

public interface JsonResponseCallback {

    public void jsonResponse(JSONObject response);
}
