/*
 * Text view that sets the application's icon font when attached and can show a two-part label.
 * setTextIconfont removes the first "mm" marker and gives the text after it its own size and
 * color. Once that method has run, onMeasure makes the view square, using the width from the
 * measure spec for both sides.
 */
package com.oblanix.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblanix.user.KMApplication;

public class IconfontTextView extends TextView {

	boolean isMeasure = false;
	
	public IconfontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IconfontTextView(Context context,AttributeSet attrs,int defStyle){  
        super(context,attrs,defStyle);  
    }  
	
	public IconfontTextView(Context context){  
        super(context);  
    }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Typeface typeface= KMApplication.getInstance().getTypeface();
        this.setTypeface(typeface);
	}
	
	
	/**
	 * The size is passed to AbsoluteSizeSpan as dip.
	 */
	public void setTextIconfont(CharSequence text, int size, int startColor){
		super.setText(getNormalText(text.toString(), size, startColor),BufferType.SPANNABLE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(isMeasure){
			int size = MeasureSpec.getSize(widthMeasureSpec); //取出宽度的确定数值
			setMeasuredDimension(size, size);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	//替换掉图标mm
		private SpannableStringBuilder getNormalText(String content , int textSize , int textColor) {
			// Switches onMeasure to the square layout from this call on; nothing resets it.
			isMeasure = true;
			SpannableStringBuilder returnSpan = new SpannableStringBuilder(content);
			// Example: "Amm5" gives loceation 3; the span covers "5", then deleting the marker
			// from 1 to 3 leaves "A5" with the span shifted onto "5".
			int loceation = content.indexOf("mm") + 2;
			returnSpan.setSpan(new ColorSizeSpan(textSize, true, textColor), 
					loceation, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			returnSpan.replace(loceation - 2, loceation, "");
			return returnSpan;
		}

		@SuppressLint("ParcelCreator")
		public class ColorSizeSpan extends AbsoluteSizeSpan {
			/**
			 * -1 means keep the paint's color and change only the size.
			 */
			private int color = -1;
			public ColorSizeSpan(int size, boolean dip , int color) {
				super(size, dip);
				this.color = color;
			}

			public void updateDrawState(TextPaint ds) {
				if(color != -1)
					ds.setColor(color);
				super.updateDrawState(ds);
			}
		}
}
