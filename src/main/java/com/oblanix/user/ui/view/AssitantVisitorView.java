/*
 * Logs a guest into IM in two steps. Tapping login with a non-empty name sends the visitor request
 * with visitorId and that name. A successful response carries a username and password, which
 * loginIm passes to LoginHelper2.login2. IM success registers the profile callbacks, sets the
 * "im_visitor" preference to false and calls showNext. One progress dialog spans both steps and is
 * closed on each failure path and on final success, while the login button is disabled only during
 * the server request.
 */
package com.oblanix.user.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.aliim.UserProfileHelper;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.ui.dialog.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class AssitantVisitorView {
    private View rootView;
    /**
     * Static, so every instance uses the id given to the most recently constructed one.
     */
    private static String visitorId;
    private EditText nameInput;
    private Button loginButton;
    private Dialog progressDialog;
    private LoginHelper2 imManager;
    private Context context;
    private VisitorShowNext callback;

    public interface VisitorShowNext {
        public void showNext();
    }

    public AssitantVisitorView(String vId, Context c, VisitorShowNext call) {
        visitorId = vId;
        context = c;
        callback = call;
        imManager = LoginHelper2.getInstance();
    }

    public View createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_assit_visitor, null);

        bindViews();
        return rootView;
    }

    private void bindViews() {

        nameInput = (EditText) rootView.findViewById(R.id.et_name);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name sends nothing and only shows the login-failed toast.
                if(!TextUtils.isEmpty(nameInput.getEditableText().toString())){
                    progressDialog = CustomProgress.show(context,
                            context.getString(R.string.loading), false, null);
                    loginVisitor();
                } else {
                    ToastUtils.showMessageOnce(context, context.getString(R.string.im_login_failed));
                }
            }
        });
    }

    public void loginVisitor() {
        // Disabled so repeated taps cannot send duplicate requests; both listeners enable it
        // again.
        loginButton.setEnabled(false);
        KMApplication.getInstance().visitorIM(visitorId, context, nameInput.getEditableText().toString(), createLoginListener(), createErrorListener());
    }

    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginButton.setEnabled(true);
                dismissProgress();
                ToastUtils.showMessageOnce(context, context.getResources().getString(R.string.network_error1));
            }

        };
    }
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public Response.Listener<JSONObject> createLoginListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Re-enabled as soon as the server answers, even though the progress dialog stays
                // up until the IM login reports back.
                loginButton.setEnabled(true);
                try {
                    // Zero means success and "data" must then hold username and password; any
                    // other value goes to ResponseErrorHandler.
                    long errno = response.getLong("error");
                    if(errno == 0) {
                        JSONObject user = response.getJSONObject("data");
                        String username = user.getString("username");
                        String password = user.getString("password");
                        loginIm(username, password);
                    } else {
                        dismissProgress();
                        ResponseErrorHandler.handleError(response, context, true);
                    }
                } catch (JSONException e) {
                    dismissProgress();
                    // A missing field or other JSON failure shows the exception's message as the
                    // toast.
                    ToastUtils.showMessageOnce(context,  e.getMessage());
                }
            }
        };
    }

    private void loginIm(String username, String password) {
        Logger.logInfo(username);
        // The first argument is passed as null; the outcome arrives only through this callback.
        imManager.login2(null, username, password, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                dismissProgress();
                UserProfileHelper.registerCallbacks();
                KMApplication.getInstance().getSharedPreferences().setBoolean("im_visitor", false);
                callback.showNext();
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                dismissProgress();
                ToastUtils.showToast(context, context.getString(R.string.network_error1), Toast.LENGTH_LONG);
            }

        });
    }
}
