/*
 * Builds a card view from IMUrlCustomData. The template is set to "t6" at the start, so the
 * six-button t6 layout is inflated and its title set. The icon is loaded when the data has a
 * non-empty URL. Button labels are then copied from the data items, pairing each button slot with
 * the item at the same index.
 */
package com.oblanix.user.aliim;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.IMUrlCustomData;
import com.oblanix.user.network.Entity.IMUrlItem;
import com.oblanix.user.ui.image.ImageLoadListener;

public class CustomUrlViewBuilder {
    private final String TYPE_T6 = "t6";
    private final String TYPE_D1 = "d1";
    private final String TYPE_D2 = "d2";
    private final String TYPE_R3 = "r3";
    private final String TYPE_TM = "tm";


    public View createView(IMUrlCustomData data, Context context) {
        // Fixed to t6, which selects the first branch below.
        String template = TYPE_T6;
        LinearLayout view = null;
        //添加卡片界面
        if (template.equals(TYPE_T6)) {
            // Inflated with the application context; the passed context only goes to
            // ImageLoadListener.
            view = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_t6, null);
            ((TextView) view.findViewById(R.id.title)).setText(data.getTitle());
            // A null or empty icon skips loading and leaves the layout's own image.
            if (data.getIcon() != null && data.getIcon().length() > 0) {
                // Passes the URL to the app's image loader with a listener that holds the icon
                // ImageView to fill.
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) view.findViewById(R.id.icon),context));
            }
            // Button ids in display order; button i shows items[i].
            int ids[] = new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
            IMUrlItem items[] = data.getItems();
            // Stops at the shorter of buttons and items. With 4 items, buttons 1 to 4 get titles
            // and 5 to 6 keep their layout text; with 8 items, the last 2 are not shown.
            for (int i = 0; (i < ids.length) && (i < items.length); i++) {
                ((TextView) view.findViewById(ids[i])).setText(items[i].getTitle());
            }
        } else if (template.equals(TYPE_D1)) {
            view = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_d1, null);
            ((TextView) view.findViewById(R.id.title)).setText(data.getTitle());
            if (data.getIcon() != null && data.getIcon().length() > 0) {
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) view.findViewById(R.id.icon),context));
            }
            // d1 has one button, so only items[0] is used.
            int ids[] = new int[]{R.id.button};
            IMUrlItem items[] = data.getItems();
            for (int i = 0; (i < ids.length) && (i < items.length); i++) {
                ((TextView) view.findViewById(ids[i])).setText(items[i].getTitle());
            }
        } else if (template.equals(TYPE_D2)) {
            view = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_d2, null);
            ((TextView) view.findViewById(R.id.title)).setText(data.getTitle());
            if (data.getIcon() != null && data.getIcon().length() > 0) {
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) view.findViewById(R.id.icon),context));
            }
            // d2 uses at most the first two items.
            int ids[] = new int[]{R.id.button1, R.id.button2};
            IMUrlItem items[] = data.getItems();
            for (int i = 0; (i < ids.length) && (i < items.length); i++) {
                ((TextView) view.findViewById(ids[i])).setText(items[i].getTitle());
            }
        } else if (template.equals(TYPE_R3)) {
            // r3 没有对应的布局
        } else if (template.equals(TYPE_TM)) {
            // tm inflates the t6 layout and fills it the same way as t6.
            view = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_t6, null);
            ((TextView) view.findViewById(R.id.title)).setText(data.getTitle());
            if (data.getIcon() != null && data.getIcon().length() > 0) {
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) view.findViewById(R.id.icon),context));
            }
            int ids[] = new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
            IMUrlItem items[] = data.getItems();
            for (int i = 0; (i < ids.length) && (i < items.length); i++) {
                ((TextView) view.findViewById(ids[i])).setText(items[i].getTitle());
            }
        }
        // Null when no branch built a view.
        return view;
    }
}
