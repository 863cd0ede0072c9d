/*
 * Bottom popup with camera, local picture and cancel buttons. Each click is reported to
 * PopImgUploadCall, and then the popup dismisses. The two MyshowAtLocation overloads decide what
 * cancel reports: the path when postion is -1, otherwise the position as text. Showing waits for
 * the camera permission and is raised by ImAddPop.getVrtualBtnHeight.
 */
package com.oblanix.user.ui.pop;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.example.captain_miao.grantap.c;
import com.example.captain_miao.grantap.a.b;
import com.example.captain_miao.grantap.listeners.PermissionListener;

public class PopImgUpload extends PopupWindow implements View.OnClickListener
{
    Context context;
    PopImgUploadCall imgUploadCall;
    TextView btn_cancel, btn_photo, btn_local;
    /**
     * -1 means cancel reports path rather than a position.
     */
    int          postion = -1;
    String       path;

    public PopImgUpload(Context context, PopImgUploadCall imgUploadCall)
    {
        this.context = context;
        this.imgUploadCall = imgUploadCall;
        View contentview = LayoutInflater.from(context).inflate(R.layout.pop_img_upload, null);

        btn_local = (TextView) contentview.findViewById(R.id.btn_local);
        btn_photo = (TextView) contentview.findViewById(R.id.btn_photo);
        btn_cancel = (TextView) contentview.findViewById(R.id.btn_cancel);
        btn_local.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(contentview);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.anim_menu_bottombar);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_local:
                // false asks for a local picture, and true on the next case asks for the camera.
                imgUploadCall.popImgUploadCall(false);
                break;

            case R.id.btn_photo:
                imgUploadCall.popImgUploadCall(true);
                break;
            case R.id.btn_cancel:
              // For example, postion 3 reports "3", while -1 reports the stored path, which may be
              // null if never set.
              if(postion==-1)
                  imgUploadCall.cancel(path);
              else
                  imgUploadCall.cancel(postion+"");
                break;
            default:

                break;
        }
        // Runs for every click, including unknown ids.
        dismiss();
    }

    public void MyshowAtLocation(String path, View parent, int gravity, int x, int y)
    {
        // Resetting postion ensures cancel reports this path and not a position left by an earlier
        // show.
        this.postion = -1;
        this.path = path;
        if (getPermission(Manifest.permission.CAMERA, parent, gravity, x, y))
        {
            superShowAtLocation( parent, gravity, x, y);
        }
    }

    public void MyshowAtLocation(int postion, View parent, int gravity, int x, int y)

    {
        // path is left as it was; it only matters if -1 is passed here.
        this.postion = postion;

        if (getPermission(Manifest.permission.CAMERA, parent, gravity, x, y))
        {
            superShowAtLocation( parent, gravity, x, y);
        }
    }

    public interface PopImgUploadCall
    {
        void popImgUploadCall(boolean camera);
        void cancel(String url);

    }
    private void superShowAtLocation( View parent, int gravity, int x, int y) {
        // The y offset is raised by the virtual button height so the popup sits above those
        // buttons.
        super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));

    }
    private boolean hasNeedPermission(String permission)
    {
        // Same rule as in NewPopRadio: API 22 or lower counts as granted.
        return (Build.VERSION.SDK_INT <= 22) || b.a(context, permission);
    }

    private boolean getPermission(String permissions, final View parent, final int gravity, final int x, final int y)
    {
        if (!hasNeedPermission(permissions))
        {
            c.a(context).a(new String[]{permissions}).b("request all permission").a(new PermissionListener()
            {
                @Override
                public void permissionGranted()
                {
                    // A grant shows the popup directly at the saved location without checking the
                    // permission again.
                    superShowAtLocation(parent, gravity, x, y);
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
}
