/*
 * Models one address with coordinates, contact name and phone, city and a type code, built from
 * three kinds of JSON. parse reads a server address record and returns null unless it has a
 * "latitude" key. parseGoogleGeo takes the first geocoding result and picks the city from its
 * address components. parseGoogleSearch turns each place result in an array into its own instance.
 * Both geocoding parsers set addType to 5, while parse copies the record's "type".
 */
package com.oblanix.user.network.Entity;

import android.text.TextUtils;

import com.oblanix.user.base.BaseEntity;
import com.oblanix.user.common.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDetail extends BaseEntity {
	private String add_name;
	private String add_detail;
	private String add_detail_head;//地址头部分--地址编辑界面小地图 地址标注
	private String add_detail_del;//详细地址--搜索交互

	private String name;
	private String phone;
	private String city;
	private int add_id;
	private int addType = 0;//地址类型
	private double lat;
	private double lon;
	public AddDetail() {
	}

	public String getAdd_name() {
		// Null or empty comes back as "", so callers can show or join the name without a null
		// check; the other getters may return null.
		return TextUtils.isEmpty(add_name)?"":add_name;
	}

	public void setAdd_name(String add_name) {
		this.add_name = add_name;
	}

	public String getAdd_detail() {
		return add_detail;
	}

	public void setAdd_detail(String add_detail) {
		this.add_detail = add_detail;
	}

	public int getAdd_id() {
		return add_id;
	}

	public void setAdd_id(int add_id) {
		this.add_id = add_id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static AddDetail parse(JSONObject obj) throws JSONException {
		AddDetail entity=null;
		String latitude="latitude";

		// Without "latitude" nothing is parsed and null is returned, so callers must null-check
		// the result.
		if(obj.has(latitude)){
			entity=new AddDetail();
			entity.setName(obj.optString("name"));
			Logger.logInfo("phone====="+obj.optString("phone"));
			entity.setPhone(obj.optString("phone"));
			entity.setAdd_id(obj.optInt("id"));
			entity.setAddType(obj.optInt("type"));
			String addressStr=obj.optString("address");

			// address may be a JSON object holding "address" and "specific"
			if(addressStr.contains("specific")){
				// Any address text containing "specific" is read as a JSON object; text that
				// contains the word but is not a JSON object makes this throw JSONException out of
				// parse.
				JSONObject addressObj=new JSONObject(addressStr);

				// A JSON null value reads back as the text "null", which replace removes: address
				// "Main St" with specific null gives "Main Stnull", stored as "Main St".
				entity.setAdd_detail((addressObj.optString("address")+addressObj.optString("specific")).replace("null",""));
				entity.setAdd_detail_head(addressObj.optString("address"));
				entity.setAdd_detail_del(addressObj.optString("specific"));
			}else{
				// Plain text serves as both full detail and head; add_detail_del stays null on
				// this path.
				entity.setAdd_detail(addressStr);
				entity.setAdd_detail_head(addressStr);
			}

			// Coordinates arrive as strings; a missing or non-numeric value makes parseDouble
			// throw NumberFormatException, which is not a JSONException.
			entity.setLat(Double.parseDouble(obj.optString("latitude")));
			entity.setLon(Double.parseDouble(obj.optString("longitude")));
			
			
		}

		return entity;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getAddType() {
		return addType;
	}

	public void setAddType(int addType) {
		this.addType = addType;
	}

	public String getAdd_detail_head() {
		return add_detail_head;
	}

	public void setAdd_detail_head(String add_detail_head) {
		this.add_detail_head = add_detail_head;
	}

	public String getAdd_detail_del() {
		return add_detail_del;
	}

	public void setAdd_detail_del(String add_detail_del) {
		this.add_detail_del = add_detail_del;
	}

	//GG地理编码 一个经纬度对应一个地理名称
	public static AddDetail parseGoogleGeo(JSONArray info) throws JSONException {
		AddDetail entity=new AddDetail();
		// Only the first result is used; an empty array throws JSONException.
		JSONObject obj = info.getJSONObject(0);

		String formatted_address = obj.getString("formatted_address");
		entity.setAdd_detail(formatted_address);

		JSONObject formatted_geometry = obj.getJSONObject("geometry");
		formatted_geometry = formatted_geometry.getJSONObject("location");
		entity.setLat(formatted_geometry.getDouble("lat"));
		entity.setLon(formatted_geometry.getDouble("lng"));

        entity.setAddType(5);

		JSONArray addressArray = obj.getJSONArray("address_components");
		for (int i = 0; i < addressArray.length(); i++) {
			// The types array is matched as text, so any type containing "locality" counts, and
			// with no break the last match sets the city; with no match, city stays null.
			if (addressArray.getJSONObject(i).get("types").toString()
					.contains("locality")) {
				entity.setCity(addressArray.getJSONObject(i).getString(
						"long_name"));
			}
		}
		return entity;
	}

	//GG 城市搜索 一个关键字对应多个地址信息
	public static List<AddDetail> parseGoogleSearch(JSONArray info) throws JSONException {
		List<AddDetail> list = new ArrayList<AddDetail>();
		for (int i = 0; i < info.length(); i++) {
			AddDetail entity=new AddDetail();
			JSONObject formatted_detail = info.getJSONObject(i);
			formatted_detail.getJSONArray("types");

			entity.setAdd_name(formatted_detail.getString("name"));

			if (formatted_detail.has("vicinity")) {
				entity.setAdd_detail(formatted_detail.getString("vicinity"));
			}
			// Checked after vicinity, so formatted_address wins when both exist; with neither,
			// add_detail stays null.
			if(formatted_detail.has("formatted_address")){
				entity.setAdd_detail(formatted_detail
						.getString("formatted_address"));
			}
			JSONObject geometry = formatted_detail
					.getJSONObject("geometry");
			JSONObject location = geometry.getJSONObject("location");

			entity.setLat(location.getDouble("lat"));
			entity.setLon(location.getDouble("lng"));
			entity.setAddType(5);
			list.add(entity);
		}
		return list;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
