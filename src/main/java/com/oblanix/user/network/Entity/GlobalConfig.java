/*
 * Holds the app's global configuration: API and web domains, image domains, resource timestamp and
 * content, update and force-update flags with a download path, and the list of service regions.
 * parse reads it all from the "data" object of a response, and the region entries are delegated to
 * ServiceRegion.parse.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig extends BaseEntity {

	private String appApi;
	private String inappWebDomain;
	private boolean isForce;
	private String downloadPath;
	private boolean isUpdate;
	private String simg_domain;//simg图片域名
	private String img_domain;//图片域名
	private long lastResourceTime;
	private String resource;
	private String version;
	private String message;
	
	ServiceRegion[] service_region;
	
	public void setAppApi(String api) {
		appApi = api;
	}
	
	public String getAppApi() {
		return appApi;
	}
	
	public void setWebDomain(String domain) {
		inappWebDomain = domain;
	}
	
	public String getWebDomain() {
		return inappWebDomain;
	}
	
	/**
	 * Only the exact string "1" sets true. Any other value, such as "0" or "true", sets false.
	 */
	public void setIsForce(String param) {
		if (param.equals("1")) {
			isForce = true;
		} else {
			isForce = false;
		}
	}
	
	public boolean getIsForce() {
		return isForce;
	}
	
	public void setDownPath(String path) {
		downloadPath = path;
	}
	
	public String getDownPath() {
		return downloadPath;
	}
	
	/**
	 * Same rule as setIsForce: only "1" means an update is available.
	 */
	public void setIsUpdate(String param) {
		if (param.equals("1")) {
			isUpdate = true;
		} else {
			isUpdate = false;
		}
	}
	
	public boolean getIsUpdate() {
		return isUpdate;
	}
	
	public void setlastResourceTime(long time) {
		lastResourceTime = time;
	}
	
	public long getlastResourceTime() {
		return lastResourceTime;
	}
	
	public void setResource(String resource) {
		this.resource = resource;
	}
	
	public String getResource() {
		return resource;
	}
	
	public void setSImageDomain(String domain) {
		this.simg_domain = domain;
	}
	
	public String getSImageDomain() {
		return simg_domain;
	}
	
	public void setImageDomain(String domain) {
		this.img_domain = domain;
	}
	
	public String getImageDomain() {
		return img_domain;
	}

	
	public void setServiceRegion(ServiceRegion[] serviceRegion) {
		this.service_region = serviceRegion;
	}
	
	public ServiceRegion[] getServiceRegion() {
		return service_region;
	}
	
	/**
	 * Returns null when "data" is absent, or when any required key is missing or of the wrong
	 * type. These keys are app_api, inapp_web_domain, resource, version with is_force, download
	 * and is_update, and service_region. The caller gets either a complete config or null, never a
	 * partial one. The image domains default to "" and resource_last_update defaults to 0.
	 */
	public static GlobalConfig parse(JSONObject object) throws JSONException {
		if (object.has("data")) {
			GlobalConfig config = new GlobalConfig();
			try {
				JSONObject data = object.getJSONObject("data");
				config.setAppApi(data.getString("app_api"));
				config.setWebDomain(data.getString("inapp_web_domain"));
				config.setSImageDomain(data.optString("simg_domain", ""));
				config.setImageDomain(data.optString("img_domain", ""));
				config.setlastResourceTime(data.optLong("resource_last_update", 0));
				config.setResource(data.getString("resource"));
				JSONObject version = data.getJSONObject("version");
				config.setIsForce(version.getString("is_force"));
				config.setDownPath(version.getString("download"));
				config.setIsUpdate(version.getString("is_update"));
				JSONArray service_region = data.getJSONArray("service_region");
				int length = service_region.length();
				// The array keeps the server's order and length. For example, 3 JSON entries give
				// 3 regions at indexes 0 to 2.
				ServiceRegion[] listCity = new ServiceRegion[length];
				for (int i = 0; i < length; i ++) {
					listCity[i] = ServiceRegion.parse(service_region.getJSONObject(i));
				}
				config.setServiceRegion(listCity);
				return config;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}
	
}
