package com.oblanix.bbtim.testim;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the links in a message text clickable. A click puts the link into the view's tag and
 * passes the view on to the listener.
 */
public class TextLinkifier {

	private static final Pattern LINK = Pattern.compile("(https?://|bbto:)[^\\s]+");

	public static SpannableStringBuilder linkify(String text, final View.OnClickListener listener) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = LINK.matcher(text);
		while (matcher.find()) {
			final String url = matcher.group();
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					widget.setTag(url);
					listener.onClick(widget);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
