/*
 * Long-press popup offering delete, copy or both for one item. The constructor's mode picks which
 * buttons show and take this popup as their listener. imShowAtLocation must run before any click,
 * since it records the text to copy and the item position that onClick uses. Delete is forwarded
 * with that position to the caller's PopDelClick, and copy puts the text on the system clipboard.
 */
package com.oblanix.bbtim.testim;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.bbtim.R;

public class ImPopLonclick extends PopupWindow implements View.OnClickListener {
	private Context context;
	private TextView btn_del,btn_copy;
	private String TAG_DEL="tag_del";
	private String TAG_COPY="tag_copy";
	private PopDelClick popDelClick;
	/**
	 * Mode: 0 is delete only, 1 is copy and delete, 2 is copy only; any other value leaves both
	 * buttons visible but without listeners.
	 */
	int img_text_from;
	private int position;
	private String copyTxt;
	private ClipboardManager mClipboard=null;
	public ImPopLonclick(int img_text_from,Context context,PopDelClick popDelClick){
		this.img_text_from=img_text_from;
		this.context=context;
		this.popDelClick=popDelClick;
        View view = LayoutInflater.from(context).inflate(R.layout.im_pop_lonclick, null);
        btn_del=(TextView)view.findViewById(R.id.btn_del);
        btn_copy=(TextView)view.findViewById(R.id.btn_copy);
        switch (img_text_from) {
		case 0: //只能删除
	        btn_copy.setVisibility(View.GONE);
	        btn_del.setOnClickListener(this);
	        btn_del.setTag(TAG_DEL);
			break;
		case 1: //复制和删除
	        btn_copy.setVisibility(View.VISIBLE);
	        btn_copy.setOnClickListener(this);
	        btn_copy.setTag(TAG_COPY);
	        btn_del.setOnClickListener(this);
	        btn_del.setTag(TAG_DEL);
			break;
		case 2: //只能复制
	        btn_del.setVisibility(View.GONE);
	        btn_copy.setVisibility(View.VISIBLE);
	        btn_copy.setOnClickListener(this);
	        btn_copy.setTag(TAG_COPY);	
	        break;
		default:
			break;
		}
        
        this.setBackgroundDrawable(new BitmapDrawable()); //设置背景
        this.setContentView(view); //设置内容布局
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		this.setFocusable(true);  //设置可点击
	}
	@Override
	public void onClick(View view) {
		// Dismisses first, so the popup closes whichever button was pressed.
		this.dismiss();
		String tag=(String) view.getTag();
		// Tags are set only on buttons that got this listener, so tag is never null here.
		if(tag.equals(TAG_DEL))
			popDelClick.onDelClick(position);
				
		if(tag.equals(TAG_COPY))
		{
			// The clipboard service is fetched once and reused on later clicks.
			if(mClipboard==null)
			mClipboard =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", copyTxt);

            // Set the clipboard's primary clip.
            mClipboard.setPrimaryClip(clip);
		}
	}
	
 	public void imShowAtLocation(View parent,String copyTxt,int position) {
 		this.copyTxt=copyTxt;
 		this.position=position;
 	//在activity中的view也需要获取它真正的最终位置
		//得到局部控件(bot)在整个界面中的位置
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		float density = context.getResources().getDisplayMetrics().density;
		int pop_w=(int) (40 * density);
		// Gravity 0 places the popup at these screen coordinates, 40 dp above the parent's top
		// edge, e.g. 80 px at density 2.
		super.showAtLocation(parent, 0, location[0], location[1]-pop_w);

	}
 	public interface PopDelClick
 	{	
 	void onDelClick(int position);	
 	}
}
