/*
 * Picks one of the card layouts from the last path segment of a link and inflates it without any
 * data. The root view is tagged with the template name so that BBTUrlHanler.setViewData can later
 * tell which layout it holds and how to fill it.
 */
package com.oblanix.user.aliim;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;

public class BBTCustomEmptyView {

    /**
     * Template names, matched against the last path segment of a link; BBTUrlHanler also compares
     * view tags and button URLs with them.
     */
    public final static String TEMP_VIEW_T6 = "t6";
    public final static String TEMP_VIEW_D1 = "d1";
    public final static String TEMP_VIEW_D2 = "d2";
    public final static String TEMP_VIEW_R3 = "r3";
    public final static String TEMP_VIEW_TM = "tm";

    /**
     * Returns null when the template matches none of the branches that inflate a layout, so
     * callers must handle a null view.
     */
    public View getCustomView(Context context, String url)
    {
        String temp = getTemplate(url);
        LinearLayout layout = null;

        if(temp.equals(TEMP_VIEW_T6))
        {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_t6, null);
            // The tag is the only record of which template this layout is; setViewData reads it
            // back to choose its filling rule.
            layout.setTag(temp);
        }
        else if(temp.equals(TEMP_VIEW_D1))
        {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_d1, null);
            layout.setTag(temp);
        }
        else if(temp.equals(TEMP_VIEW_D2))
        {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_d2, null);
            layout.setTag(temp);
        }
        else if(temp.equals(TEMP_VIEW_R3))
        {

        }
        else if(temp.equals(TEMP_VIEW_TM))
        {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_tm, null);
            layout.setTag(temp);
        }

        return layout;
    }

    /**
     * 取 url 最后一个 '/' 之后的部分作为模板名
     */
    public String getTemplate(String url)
    {
        int pos = url.lastIndexOf('/')+1;
        return url.substring(pos);
    }

}
