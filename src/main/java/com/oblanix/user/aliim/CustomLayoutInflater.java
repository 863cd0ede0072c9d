/*
 * Inflates a card layout for a template code taken from the last path segment of a string, and
 * tags the view with that code so it can be read back later; codes with no layout give null.
 */
package com.oblanix.user.aliim;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;

public class CustomLayoutInflater {

	public static final String TYPE_T6 = "t6";
	public static final String TYPE_D1 = "d1";
	public static final String TYPE_D2 = "d2";
	public static final String TYPE_R3 = "r3";
	public static final String TYPE_TM = "tm";

	public View createLayout(final Context context, final String type) {
		View view = null;
		String template = extractTemplateType(type);
		//添加卡片界面
		if (template.equals(TYPE_T6)){
			view = View.inflate(KMApplication.getInstance(), R.layout.custom_t6, null);
			view.setTag(template);
		}
		else if (template.equals(TYPE_D1)){
			view = View.inflate(KMApplication.getInstance(), R.layout.custom_d1, null);
			view.setTag(template);
		}
		else if (template.equals(TYPE_D2)){
			view = View.inflate(KMApplication.getInstance(), R.layout.custom_d2, null);
			view.setTag(template);
		}
		else if (template.equals(TYPE_R3)){
			// r3 没有对应的布局
		}
		else if (template.equals(TYPE_TM)){
			view = View.inflate(KMApplication.getInstance(), R.layout.custom_tm, null);
			view.setTag(template);
		}
		return (LinearLayout) view;
	}

	/**
	 * Returns the text after the last '/', or the whole string when it has no '/'. For example,
	 * "x/y/d1" gives "d1".
	 */
	public String extractTemplateType(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
