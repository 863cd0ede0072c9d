/*
 * Parses a JSON array of banner objects into Banner instances, each with an id, name, content
 * text, link URL and image URL. The image URL is not the raw photo field but the value
 * ImageUtils.getThumbnailUrl returns for it.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    private String id;
    private String content;
    private String name;
    private String imageUrl;
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Every key is read with getString. One element that lacks url, content, photo, name or id, or
     * is not an object, throws JSONException and no list is returned at all; an empty array gives
     * an empty list.
     */
    public static List<Banner> parseList(JSONArray results) throws JSONException {
        List<Banner> list = new ArrayList<Banner>();

        for (int i = 0; i < results.length(); i++) {
            JSONObject from = results.getJSONObject(i);
            Banner banner = new Banner();
            banner.setUrl(from.getString("url"));
            banner.setContent(from.getString("content"));
            String originalUrl = from.getString("photo");
            // Only the value returned for the original photo URL with the argument "400" is kept;
            // the original URL itself is not stored.
            String scaleURL = ImageUtils.getThumbnailUrl(KMApplication.getInstance(), originalUrl , "400");
            banner.setImageUrl(scaleURL);

            banner.setName(from.getString("name"));
            banner.setId(from.getString("id"));
            list.add(banner);
        }

        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
