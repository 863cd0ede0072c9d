/*
 * Inflates a card layout and fills it directly from parsed link data: the title, an icon loaded
 * asynchronously when a URL is given, and one button label per item. The template string is set to
 * "t6" inside the method, so the T6 branch is the one taken on every call and the later branches
 * are not reached. Each branch pairs a layout with an array of its button ids, and the loop stops
 * at the shorter of that array and the item list. No click actions are attached here; the views
 * only show text and image.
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

public class BBTCustomView {
    /**
     * Template names compared against temp; they hold the same values as the public constants in
     * BBTCustomEmptyView.
     */
    private final String TEMP_VIEW_T6 = "t6";
    private final String TEMP_VIEW_D1 = "d1";
    private final String TEMP_VIEW_D2 = "d2";
    private final String TEMP_VIEW_R3 = "r3";
    private final String TEMP_VIEW_TM = "tm";

    public View getCustomView(IMUrlCustomData data, Context context) {
        // Fixed value, so the if-chain below always selects the T6 layout.
        String temp = TEMP_VIEW_T6;
        LinearLayout layout = null;

        if (temp.equals(TEMP_VIEW_T6)) {
            // Inflated with the application instance and no parent, so the returned view is not
            // attached anywhere until the caller adds it.
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_t6, null);
            TextView tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(data.getTitle());

            // A null or empty icon URL skips loading and leaves the icon view as the layout
            // defines it.
            if (data.getIcon() != null && data.getIcon().length() > 0) {
                // ImageLoad fetches the image asynchronously and hands the result to the listener,
                // which is built around the icon view and the caller's context.
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) layout.findViewById(R.id.icon), context));
            }

            // Six slots: item i fills the button at index i of this array.
            int[] bts = new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
            IMUrlItem[] items = data.getItems();

            // Bounded by both lengths: with 4 items only button1 to button4 get text, and with 8
            // items the seventh and eighth are not shown.
            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());

            }

        } else if (temp.equals(TEMP_VIEW_D1)) {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_d1, null);
            TextView tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(data.getTitle());

            if (data.getIcon() != null && data.getIcon().length() > 0) {
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) layout.findViewById(R.id.icon), context));
            }

            // The D1 layout has a single button, so only the first item's title is used.
            int[] bts = new int[]{R.id.button};
            IMUrlItem[] items = data.getItems();

            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());
            }
        } else if (temp.equals(TEMP_VIEW_D2)) {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_d2, null);
            TextView tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(data.getTitle());

            if (data.getIcon() != null && data.getIcon().length() > 0) {
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) layout.findViewById(R.id.icon), context));
            }

            // Two slots, so items after the second are ignored.
            int[] bts = new int[]{R.id.button1, R.id.button2};
            IMUrlItem[] items = data.getItems();

            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());

            }
        } else if (temp.equals(TEMP_VIEW_R3)) {
        } else if (temp.equals(TEMP_VIEW_TM)) {
            layout = (LinearLayout) View.inflate(KMApplication.getInstance(), R.layout.custom_t6, null);
            TextView tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(data.getTitle());

            if (data.getIcon() != null && data.getIcon().length() > 0) {
                KMApplication.getInstance().ImageLoad(data.getIcon(), new ImageLoadListener((ImageView) layout.findViewById(R.id.icon), context));
            }

            int[] bts = new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
            IMUrlItem[] items = data.getItems();


            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());

            }
        }

        // Null only if no branch assigned a layout.
        return layout;
    }

}
