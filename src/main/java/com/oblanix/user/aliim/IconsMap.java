/*
 * Maps fixed card keys to drawable resource ids through a static table that is filled once when
 * the class loads and then wrapped read-only, so any caller can look up an icon by key.
 */
package com.oblanix.user.aliim;

import com.oblanix.user.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IconsMap {
    public static final Map<String, Integer> mIMLocalIcons;
    public static int getIcon(String name){
        // A key not in the table, null included, yields -1 instead of null.
        return mIMLocalIcons.get(name) == null ? -1 : mIMLocalIcons.get(name) ;
    }
    static{
        Map<String, Integer> aMap = new HashMap<>();
        {
            aMap.put("card_food", R.drawable.im_card_food);
            aMap.put("card_gift", R.drawable.im_card_gift);
            aMap.put("card_life", R.drawable.im_card_life);
            aMap.put("card_more", R.drawable.im_card_more);
            aMap.put("card_recommend", R.drawable.im_card_recommend);
            aMap.put("card_travel", R.drawable.im_card_travel);
            aMap.put("card_coupon", R.drawable.im_icon_coupon);
            aMap.put("card_order", R.drawable.im_icon_order);
        }

        mIMLocalIcons = Collections.unmodifiableMap(aMap);
    }
}
