/*
 * Bottom popup for recording a voice clip. RecordEventListener receives RadioImageView's recording
 * events and updates the prompt text, the cancel button and the Chronometer. When a recording
 * finishes it shows a progress dialog and uploads the file through KMApplication; on success the
 * formatted duration, local path and server file value go to RadioSuccess, and both upload
 * listeners end in dialogDismiss. Showing waits for the record-audio permission and adds a gray
 * overlay to the Activity content view, which onDismiss removes while cancelling requests tagged
 * TAG.
 */
package com.oblanix.user.ui.pop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.view.RadioImageView;
import com.example.captain_miao.grantap.c;
import com.example.captain_miao.grantap.a.b;
import com.example.captain_miao.grantap.listeners.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPopRadio extends PopupWindow implements PopupWindow.OnDismissListener
{

    private static final String TAG = "NewPopRadio";
    /**
     * Must be an Activity, since addGrayBg and removeGrayBg cast it to reach the window's content
     * view.
     */
    Context context;

    RadioSuccess          radioSuccess;
    /**
     * Progress dialog created in onFinishedRecord; it stays null until the first upload and is
     * closed by dialogDismiss.
     */
    Dialog                dialog;
    RadioImageView        radioImageView;
    /**
     * Inflated apart from the popup content so it can be attached to the Activity's content view
     * behind the popup while it shows.
     */
    View l_gray;
    TextView btn_del,l_line,tv_remind;
    private Chronometer chronometer;

    public NewPopRadio(Context context, RadioSuccess radioSuccess) {
        super(context);
        this.context = context;
        this.radioSuccess = radioSuccess;
        View contentview              = LayoutInflater.from(context).inflate(R.layout.new_radio_btn, null);
         l_gray = LayoutInflater.from(context).inflate(R.layout.l_gray, null);
        l_line = (TextView) contentview.findViewById(R.id.l_line);
        chronometer = (Chronometer) contentview.findViewById(R.id.tv_time);
        radioImageView = (RadioImageView) contentview.findViewById(R.id.btn_record);
         tv_remind = (TextView) contentview.findViewById(R.id.tv_remind);
         btn_del = (TextView) contentview.findViewById(R.id.btn_del);
        radioImageView.setPathEanable(true);
        radioImageView.setCallBack(new RecordEventListener());


        // A non-null background lets the focusable popup be dismissed by touching outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(contentview);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.anim_menu_bottombar);
        setOnDismissListener(this);
    }

    public void playAudio() {
        radioImageView.playAudio();
    }

    public interface RadioSuccess {
        void radioSuccess(String data, String path, String audioUrl);

        void playcallback(boolean isPlay);

    }



    @Override
    public void onDismiss() {
      removeGrayBg();
        // Cancelling everything tagged TAG means a dismissed popup receives no late upload success
        // or error callback.
        VolleyRequestUtil.cancelRequestsByTag(TAG);

    }

    /**
     * Duration and path are captured here because the server response carries only the uploaded
     * file value.
     */
    private Response.Listener<JSONObject> reqSuccessListenerAudio(final int duration, final String path)
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                handleAudioResponse(response);
            }

            public void handleAudioResponse(JSONObject response)
            {
                try
                {
                    int error = response.getInt("error");
                    // A nonzero error code goes to the shared error handler, and radioSuccess is
                    // not called.
                    if (error != 0)
                    {
                        ResponseErrorHandler.handleError(response, context, true);
                        dialogDismiss();
                    }
                    else
                    {
                        // UTC keeps the local zone offset out of the result, e.g. duration 75
                        // gives 75000 ms, formatted as "01:15"; with only minutes and seconds,
                        // 3600 seconds shows as "00:00".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String           time       = dateFormat.format(new Date(duration * 1000L));

                        radioSuccess.radioSuccess(time, path, response.getJSONObject("data").getString("file"));


                        dialogDismiss();
                    }
                }
                catch (JSONException e)
                {
                    // A response without data or file lands here, closing the popup and dialog
                    // without calling radioSuccess.
                    dialogDismiss();
                    e.printStackTrace();
                }

            }
        };

    }

    public Response.ErrorListener reqErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network failures close the popup and show the error message once.
                dialogDismiss();
                ToastUtils.showMessageOnce(context, context.getString(R.string.network_error1));

            }

        };
    }

    /**
     * Dismissing the popup runs onDismiss, which removes the overlay and cancels pending uploads;
     * the null check covers the case where no upload has happened yet.
     */
    public void dialogDismiss() {
        tv_remind.setText(context.getString(R.string.touch_to_record));
        dismiss();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class RecordEventListener implements RadioImageView.OnFinishedRecordListener {

        public void onStartRecord()
        {
            tv_remind.setText(context.getString(R.string.slide_down_to_cancel_recording));
            l_line.setVisibility(View.VISIBLE);
            btn_del.setVisibility(View.VISIBLE);
            // Setting the base to the current elapsed time makes the display count up from zero.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }

        public void isShort()
        {
            ToastUtils.showToastResource(context, R.string.voice_memo_too_short, Toast.LENGTH_SHORT);
        }

        /**
         * The flag is true while the finger is in the cancel area; the button's selected state and
         * the prompt follow it.
         */
        public void isOnCancel(boolean paramAnonymousBoolean) {
            btn_del.setSelected(paramAnonymousBoolean);

            if (paramAnonymousBoolean) {
                tv_remind.setText(context.getString(R.string.relelase_finger_to_cancel_recording));
            } else
                tv_remind.setText(context.getString(R.string.slide_down_to_cancel_recording));

        }

        public void onCancleRecord()
        {
            chronometer.stop();
            // Resets the displayed time to zero after a cancelled recording.
            chronometer.setBase(SystemClock.elapsedRealtime());
            l_line.setVisibility(View.GONE);
            btn_del.setVisibility(View.GONE);
            tv_remind.setText(context.getString(R.string.touch_to_record));
        }

        public void isFinishRecord()
        {
            l_line.setVisibility(View.GONE);
            btn_del.setVisibility(View.GONE);
            chronometer.stop();
        }

        public void onFinishedRecord(String path, int duration)
        {

            if (!TextUtils.isEmpty(path))
            {
                // Resets the displayed time while the upload runs, because isFinishRecord only
                // stopped the chronometer.
                chronometer.setBase(SystemClock.elapsedRealtime());
                dialog = CustomProgress.show(context, context.getString(R.string.upload_record_file), false, null);

                KMApplication.getInstance().uploadAudio(TAG, context, new File(path), reqSuccessListenerAudio(duration, path), reqErrorListener());

            }

            else {
              // With an empty path, duration acts as a playback flag: 0 reports stopped, 1 reports
              // playing, and any other value reports nothing.
              if(duration==0)
                  radioSuccess.playcallback(false);
                else if(duration==1)
                  radioSuccess.playcallback(true);
            }

        }


    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // Without the permission nothing is shown yet; a later grant calls this method again,
        // which checks the permission once more.
        if (getPermission(Manifest.permission.RECORD_AUDIO,parent,gravity,x,y)) {
            addGrayBg();
            // The y offset is increased by ImAddPop.getVrtualBtnHeight.
            super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));

        }

    }

    // Runtime permissions only need to be requested from API 23 on
    private boolean hasNeedPermission(String permission) {
        // On API 22 or lower this returns true without calling b.a.
        return (Build.VERSION.SDK_INT <= 22) || b.a(context, permission);
    }
    /**
     * Returns true when the popup may show now; otherwise it starts a request and returns false so
     * the caller does not show.
     */
    private boolean getPermission(String permissions,final View parent, final int gravity, final int x, final int y)
    {
        if (!hasNeedPermission(permissions))
        {
            c.a(context).a(new String[]{permissions}).b("request all permission").a(new PermissionListener()
            {
                @Override
                public void permissionGranted()
                {
                    showAtLocation(parent, gravity, x, y);
                }

                @Override
                public void permissionDenied()
                {
                }
            }).a();
            return false;
        }
        return true;
    }

    private void addGrayBg() {
        // Throws ClassCastException if the popup was built with a non-Activity context.
        ViewGroup content = (ViewGroup) ((Activity) context)
                .getWindow().getDecorView().findViewById(android.R.id.content);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM
        );
        // A view can have only one parent, so each add must be matched by removeGrayBg in
        // onDismiss before the popup is shown again.
        content.addView(l_gray, params);
    }
    private void removeGrayBg() {
        ViewGroup content = (ViewGroup) ((Activity) context)
                .getWindow().getDecorView().findViewById(android.R.id.content);
        content.removeView(l_gray);
    }
}
