/*
 * Holds one link entry (title, short title, keyword, action text and action URL) read from a JSON
 * object. parse builds the instance through setItem, and the getters return the stored strings
 * unchanged; getTitle reads the field named tile.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUrlItem extends BaseEntity {

    private String tile;
    private String short_title;
    private String keyword;
    private String action_text;
    private String action_url;

    /**
     * Overwrites all five fields at once; the first argument lands in tile, which is what getTitle
     * returns.
     */
    public void setItem(String title, String short_title, String keyword, String action_text, String action_url) {
        this.tile = title;
        this.short_title = short_title;
        this.keyword = keyword;
        this.action_text = action_text;
        this.action_url = action_url;
    }

    public String getTitle() {
        return tile;
    }

    public String getShortTitle() {
        return short_title;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getActionText() {
        return action_text;
    }

    public String getAction() {
        return action_url;
    }

    /**
     * Each key falls back to "" through optString, so a missing key gives an empty string rather
     * than null. If anything in the block throws, for example on a null json, the catch returns
     * null instead of a partly filled item.
     */
    public static IMUrlItem parse(JSONObject json) throws JSONException {
        IMUrlItem orderStateData = new IMUrlItem();
        try {
            orderStateData.setItem(json.optString("title", ""), json.optString("short_title", ""), json.optString("keyword", ""),
                    json.optString("action_text", ""), json.optString("action_url", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return orderStateData;
    }
}
