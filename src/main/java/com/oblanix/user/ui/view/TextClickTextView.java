/*
 * Makes the first 《…》 passage of its text, or failing that the first “…” passage, a green,
 * non-underlined clickable span that calls the registered LightClick. The span is built on attach,
 * from whatever text the view holds at that moment.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.oblanix.user.R;

public class TextClickTextView extends TextView {
	LightClick lightClick;
	
	public TextClickTextView(Context context) {
		super(context);
	}

	public TextClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 这2句,很关键
		setMovementMethod(LinkMovementMethod.getInstance());
		// LinkMovementMethod is what delivers taps to a ClickableSpan; the text is rebuilt from
		// its plain string on each attach, so earlier spans are replaced.
		setText(addClickablePart(getText().toString()), BufferType.SPANNABLE);
	}

	public void setLightClickListner(LightClick lightClick) {
		this.lightClick = lightClick;
	}

	// 只为第一处书名号或引号内的文字添加点击
	private SpannableStringBuilder addClickablePart(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		int idx1 = 0;
		int idx2 = 0;
		if (str.contains("《")) {
			idx1 = str.indexOf("《");
			// The end index is exclusive, so +1 takes in the closing mark; for "read 《terms》" the
			// span runs from 5 to 12. If no closing mark follows, indexOf gives -1, idx2 becomes 0
			// and the text comes back unchanged.
			idx2 = str.indexOf("》", idx1) + 1;
		} else if (str.contains("“")) {
			idx1 = str.indexOf("“");
			idx2 = str.indexOf("”", idx1) + 1;
		}else{
			return ssb;
		}
		if (idx2 == 0) {
			return ssb;
		}
		// 点击响应
		ClickableSpan clickableSpan = new ColorClickableSpan(getResources().getColor(R.color.text_green)) {

			@Override
			public void onClick(View arg0) {
				arg0.setSelected(false);
				if (lightClick != null) {
					lightClick.lightClick();
				}

			}

		};
		ssb.setSpan(clickableSpan, idx1, idx2, 0);
		return ssb;
	}

	public class ColorClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // 去掉下划线
			// -1 means no color was given, so the paint keeps the text's own color.
			if (textColor != -1) {
				ds.setColor(textColor);
			}
		}

		@Override
		public void onClick(View arg0) {

		}

		private int textColor = -1;

		public ColorClickableSpan(int color) {
			textColor = color;
		}
	}

	public interface LightClick {
		void lightClick();
	}
}
