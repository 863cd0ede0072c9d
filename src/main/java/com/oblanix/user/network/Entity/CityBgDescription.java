/*
 * Holds morning and afternoon start times and an array of special-event entries read from a server
 * object. parse builds it in one pass and catches any failure, printing the stack trace and
 * returning whatever it had built so far.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityBgDescription extends BaseEntity {
    private String amTime;
    private String pmTime;

    public void setAmTime(String amTime) {
        this.amTime = amTime;
    }

    public String getAmTime() {
        return this.amTime;
    }

    public void setPmTime(String pmTime) {
        this.pmTime = pmTime;
    }

    public String getPmTime() {
        return this.pmTime;
    }
    private BgSpecial[] bgSpecial;

    public void setBgSpecial(BgSpecial[] bgSpecial) {
        this.bgSpecial = bgSpecial;
    }

    public BgSpecial[] getBgSpecial() {
        return this.bgSpecial;
    }

    /**
     * Returns null when "global" is missing. If the failure comes later, for example a missing
     * "event" array or an element that is not a JSON object, the entity is still returned with its
     * times set but bgSpecial null. Missing time keys give empty strings.
     */
    public static CityBgDescription parse(JSONObject res) throws JSONException {
        CityBgDescription entity = null;
        try {
            JSONObject global = res.getJSONObject("global");
            entity = new CityBgDescription();
            entity.setAmTime(global.optString("am_start_time", ""));
            entity.setPmTime(global.optString("pm_start_time", ""));

            JSONArray events = res.getJSONArray("event");
            int length = events.length();
            // Sized to the event count and filled by index, so entries keep the server's event
            // order.
            BgSpecial[] bgSpecial = new BgSpecial[length];
            for (int i = 0; i < length; i++) {
                JSONObject event = (JSONObject) events.get(i);
                bgSpecial[i] = BgSpecial.parse(event);
            }
            entity.setBgSpecial(bgSpecial);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Throwable e1) {
            }
        } catch (Throwable e) {
        }
        return entity;
    }
}
