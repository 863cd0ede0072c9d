/*
 * Builds a full-width bottom menu popup with five buttons that all share one caller-supplied click
 * listener, and gives each button a distinct bit-flag tag so that listener can tell them apart
 * through view.getTag(). MyshowAtLocation raises the popup by the navigation bar height.
 * getVrtualBtnHeight works that height out as the real screen height from getDpi minus the usable
 * height from getScreenWH. The context passed to the constructor is kept for that calculation and
 * must be an Activity, or the cast in getVrtualBtnHeight throws.
 */
package com.oblanix.bbtim.testim;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.bbtim.R;

import java.lang.reflect.Method;

public class IMMenuPop extends PopupWindow{
	
	private Context context;
	private TextView btn_service,btn_request,btn_order,btn_no_bot,btn_cancel;
	/**
	 * Tag values are distinct powers of two, so they can be compared directly or combined in a
	 * mask.
	 */
	public static final int TAG_SERVICE=0x01;
	public static final int TAG_REQUEST=0x02;
	public static final int TAG_ORDER=0x04;
	public static final int TAG_NO_BOT=0x08;
	public static final int TAG_CANCEL=0x10;
	
	public IMMenuPop(Context context,View.OnClickListener btnClick){
		this.context=context;
        View view = LayoutInflater.from(context).inflate(R.layout.im_menu_pop, null);
        btn_service=(TextView)view.findViewById(R.id.btn_service);
        btn_request=(TextView)view.findViewById(R.id.btn_request);
        btn_order=(TextView)view.findViewById(R.id.btn_order); 
        btn_no_bot=(TextView)view.findViewById(R.id.btn_no_bot); 
        btn_cancel=(TextView)view.findViewById(R.id.btn_cancel); 
        btn_cancel.setTag(TAG_CANCEL);
        btn_order.setTag(TAG_ORDER);
        btn_service.setTag(TAG_SERVICE);
        btn_request.setTag(TAG_REQUEST);
        btn_no_bot.setTag(TAG_NO_BOT);
        btn_cancel.setOnClickListener(btnClick);
        btn_order.setOnClickListener(btnClick);
        btn_service.setOnClickListener(btnClick);
        btn_request.setOnClickListener(btnClick);
        btn_no_bot.setOnClickListener(btnClick);
       

        // PopupWindow needs a non-null background to handle outside touches and the back key on
        // older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable()); //设置背景
        
        
        this.setContentView(view); //设置内容布局
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		this.setFocusable(true);  //设置可点击
		this.setAnimationStyle(R.style.anim_menu_bottombar);
		
	}
	/**
	 * 弹出时在y上加上虚拟按键（导航栏）的高度
	 */
	public void MyshowAtLocation(View parent,int gravity,int x,int y) {
		// Example: a real height of 1920 and a usable height of 1794 add 126 px to y.
		super.showAtLocation(parent, gravity, x, y + getVrtualBtnHeight(context));
		}
	
	
	/**
	 * Returns the real display height in pixels with the navigation bar included; the result stays
	 * 0 if the class lookup or the reflective call throws.
	 */
	public static int getDpi(Activity activity) {
		//通过反射调用getRealMetrics，获取包含导航栏在内的屏幕真实高度
		int dpi = 0;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("rawtypes")
		Class c;
		try {
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			dpi=displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dpi;
	}
	public static int[] getScreenWH(Context context){
		WindowManager wm = (WindowManager)context   
		            .getSystemService(Context.WINDOW_SERVICE); 
		// Display.getHeight reports the usable height, which leaves out the navigation bar on
		// devices that have one.
		return new int[]{wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight()};  
	}	
	 public static int getVrtualBtnHeight(Context context){
	        int[] array=	getScreenWH(context);
	        // Real height minus usable height, e.g. 1920 - 1794 = 126 px.
	        return getDpi((Activity)context)-array[1];
	          
	    }  
	
}
