/*
 * Bottom popup menu offering camera, photo album, location sharing and contact sharing, plus
 * cancel. Each button carries an integer tag, and onClick switches on that tag to launch the
 * matching action through the host Activity before dismissing the popup. MyshowAtLocation shifts
 * the popup down by the height of on-screen navigation keys. That height is measured as the
 * difference between the real display height and the reported display height.
 */
package com.oblanix.user.bbtim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.bbtim.camera.PhotoPicker;
import com.oblanix.user.R;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;

public class ImAddPop extends PopupWindow implements
        android.view.View.OnClickListener {

    /**
     * Tags are distinct bit values (1, 2, 4, 8, 16); onClick compares them with equality only.
     */
    public static final int TAG_CANCEL = 16;
    public static final int TAG_CAMERA = 1;
    public static final int TAG_PHOTO = 2;
    public static final int TAG_SHARE_LOCATE = 4;
    public static final int TAG_SHARE_CONTACT = 8;

    private Context context;
    private TextView btn_service;
    private TextView btn_request;
    private TextView btn_order;
    private TextView btn_no_bot;
    private TextView btn_cancel;

    /* 拍照、相册、分享位置、分享联系人菜单 */
    public ImAddPop(Context ctx) {
        // Kept for launching actions and measuring the screen; several paths cast it to Activity,
        // so it must be one.
        context = ctx;
        View menuView = LayoutInflater.from(ctx).inflate(
                R.layout.im_menu_pop, null);
        btn_service = (TextView) menuView.findViewById(R.id.btn_service);
        btn_request = (TextView) menuView.findViewById(R.id.btn_request);
        btn_order = (TextView) menuView.findViewById(R.id.btn_order);
        btn_no_bot = (TextView) menuView.findViewById(R.id.btn_no_bot);
        btn_cancel = (TextView) menuView.findViewById(R.id.btn_cancel);

        // The button ids do not match what they show: btn_service is the camera entry, btn_request
        // the album, btn_order location and btn_no_bot contacts.
        btn_service.setText(ctx.getString(R.string.im_camera));
        btn_request.setText(ctx.getString(R.string.im_photo));
        btn_order.setText(ctx.getString(R.string.im_share_location));
        btn_no_bot.setText(ctx.getString(R.string.im_share_contact));

        /* 设置数据对应值 */
        btn_cancel.setTag(TAG_CANCEL);
        btn_service.setTag(TAG_CAMERA);
        btn_request.setTag(TAG_PHOTO);
        btn_order.setTag(TAG_SHARE_LOCATE);
        btn_no_bot.setTag(TAG_SHARE_CONTACT);

        btn_cancel.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        btn_service.setOnClickListener(this);
        btn_request.setOnClickListener(this);
        btn_no_bot.setOnClickListener(this);

        // A non-null background lets the focusable popup close on an outside touch or back press
        // on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    /* 在底部弹出PopWindow，添加虚拟按键位移功能 */
    public void MyshowAtLocation(View parent, int gravity, int x, int y) {
        // Example: a real height of 1920 and a reported height of 1794 give an offset of 126 added
        // to y.
        super.showAtLocation(parent, gravity, x, y + getVrtualBtnHeight(context));
    }


    /* 得到屏幕真实高度 */
    public static int getDpi(Activity paramContext)
    {
        // Display.getRealMetrics is called through reflection; if that lookup or call throws, the
        // error is printed and 0 is returned.
        Display display = paramContext.getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        int result = 0;
        try
        {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", new Class[] { DisplayMetrics.class })
                    .invoke(display, new Object[] { localDisplayMetrics });
            result = localDisplayMetrics.heightPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /* 得到界面宽高 */
    public static int[] getScreenWH(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getHeight leaves out the area taken by on-screen navigation keys, which the subtraction
        // in getVrtualBtnHeight relies on.
        return new int[] {
                manager.getDefaultDisplay().getWidth(),
                manager.getDefaultDisplay().getHeight()
        };
    }

    /* 返回虚拟按键高度 */
    public static int getVrtualBtnHeight(Context context) {
        int[] screen = getScreenWH(context);
        // The cast requires an Activity context; with no navigation keys both heights match and
        // the result is 0.
        return getDpi((Activity)context) - screen[1];
    }

    /* 屏幕按钮 点击处理 */
    @Override
    public void onClick(View v) {

        // Every button gets its tag in the constructor, so the unboxing cast always sees an
        // Integer.
        int tag = (Integer) v.getTag();

        switch (tag) {
            // Cancel does nothing beyond the dismiss that follows the switch.
            case TAG_CANCEL:
                break;
            case TAG_CAMERA:
                PhotoPicker.startCapture(context);
                break;
            case TAG_PHOTO:
                PhotoPicker.startPickImage(context);
                break;
            case TAG_SHARE_LOCATE:
                Intent intent = new Intent(context, PoiSearchActivityNew.class);
                intent.putExtra("isBuy", true);
                intent.putExtra("tag", "take");
                ((Activity)context).startActivityForResult(intent, 10021);

                break;
            // Opens the system contact picker; the chosen contact returns to the host Activity's
            // onActivityResult under request code 10011.
            case TAG_SHARE_CONTACT:
                // 跳转通讯录

                Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                ((Activity)context).startActivityForResult(intent1, 10011);


                break;

        }
        // Runs for every tag, including cancel, after any activity launch has been requested.
        dismiss();
    }
}
