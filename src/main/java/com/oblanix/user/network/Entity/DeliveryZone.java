/*
 * Reads delivery zones from a JSON array, keeping each zone's name, region, two coordinate-system
 * labels and its raw coordinate array. toLatLngs later turns one zone's coordinate strings into
 * BBTLatLng points, so coordinates must be set, by parseList or setCoordinates, before it is
 * called.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.map.BBTLatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DeliveryZone {
String name;
String region;
String sourceCoordinateSystem;
String coordinateSystem;
 JSONArray coordinates;
    /**
     * Missing string keys become "" and a missing coordinates key becomes null. A failure partway
     * through is caught and the zones built so far are still returned: if element 2 is not an
     * object, the list holds zones 0 and 1.
     */
    public static List<DeliveryZone> parseList(JSONArray results) throws JSONException {
        List<DeliveryZone> list = new ArrayList<DeliveryZone>();
        try {
            for (int i = 0; i < results.length(); i++) {

                DeliveryZone zone =new DeliveryZone();

                zone.setName(results.getJSONObject(i).optString("name"));
                zone.setRegion(results.getJSONObject(i).optString("region"));
                zone.setSourceCoordinateSystem(results.getJSONObject(i).optString("source_coordinate_system"));
                zone.setCoordinateSystem(results.getJSONObject(i).optString("coordinate_system"));
                zone.setCoordinates(results.getJSONObject(i).optJSONArray("coordinates"));
                list.add(zone);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Because the return is in finally, the declared JSONException never reaches the
            // caller; a null results array gives an empty list.
            return list;
        }
        }

    /**
     * Each entry must be "lng,lat" text, so "114.1,22.3" gives mLng 114.1 and mLat 22.3. Nothing
     * is caught here: a null coordinates array, an entry without a comma or a non-numeric part
     * throws.
     */
    public static List<BBTLatLng> toLatLngs(DeliveryZone deliveryZone) {
        List<BBTLatLng> res=new ArrayList<>();
        JSONArray latLngs=deliveryZone.getCoordinates();
        for(int i=0;i<latLngs.length();i++){
            BBTLatLng latLng=new BBTLatLng();
            String lat=latLngs.optString(i);
            String[] lats=lat.split(",");
            latLng.setmLng(Double.parseDouble(lats[0]));
            latLng.setmLat(Double.parseDouble(lats[1]));
            res.add(latLng);
        }
        return res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSourceCoordinateSystem() {
        return sourceCoordinateSystem;
    }

    public void setSourceCoordinateSystem(String sourceCoordinateSystem) {
        this.sourceCoordinateSystem = sourceCoordinateSystem;
    }

    public String getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(String coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public JSONArray getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(JSONArray coordinates) {
        this.coordinates = coordinates;
    }
}
