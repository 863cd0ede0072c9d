/*
 * Maps the icon names that card data may carry to bundled drawable resources. The names are built
 * once into a read-only map when the class loads, and getIconResId turns a miss into a sentinel.
 */
package com.oblanix.user.aliim;

import com.oblanix.user.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CardIconMap {

    public static final Map<String, Integer> ICON_MAP;
    static {
        Map<String, Integer> map = new HashMap<>();
        map.put("card_food", R.drawable.im_card_food);
        map.put("card_gift", R.drawable.im_card_gift);
        map.put("card_life", R.drawable.im_card_life);
        map.put("card_more", R.drawable.im_card_more);
        map.put("card_recommend", R.drawable.im_card_recommend);
        map.put("card_travel", R.drawable.im_card_travel);
        map.put("card_coupon", R.drawable.im_icon_coupon);
        map.put("card_order", R.drawable.im_icon_order);
        ICON_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Returns -1 for any unknown or null name, so callers test for -1 rather than unboxing a null.
     */
    public static int getIconResId(String s) {
        Integer id = ICON_MAP.get(s);
        return (id==null) ? -1 : id;
    }
}
