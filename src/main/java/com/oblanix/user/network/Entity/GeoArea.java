/*
 * Builds a named area from JSON, converting its "lng,lat" coordinate strings into a list of
 * BBTLatLng points in array order.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.map.BBTLatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoArea {
    private String name;

    private List<BBTLatLng> coordinates;

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name=name;
    }

    public List<BBTLatLng> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<BBTLatLng> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Name and coordinates are both required; a missing key, a non-array coordinates value or a
     * malformed point throws.
     */
    public static GeoArea fromJson(JSONObject src) throws JSONException {
        GeoArea geoArea=new GeoArea();
        geoArea.setName(src.getString("name"));
        List<BBTLatLng> coordinates=new ArrayList<>();
        JSONArray lists=src.getJSONArray("coordinates");
        for (int i=0;i<lists.length();i++){
            // each entry is "lng,lat"
            String[] points=lists.getString(i).split(",");
            // Part 1 is passed first and part 0 second, so "114.1,22.3" becomes new
            // BBTLatLng(22.3, 114.1), the same split DeliveryZone.toLatLngs uses when it sends
            // part 0 to setmLng.
            BBTLatLng point=new BBTLatLng(Double.valueOf(points[1]),Double.valueOf(points[0]));
            coordinates.add(point);
        }
        geoArea.setCoordinates(coordinates);
        return geoArea;
    }
}
