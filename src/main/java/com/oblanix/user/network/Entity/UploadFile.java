/*
 * Reads an upload result from a response whose data object holds file and upload_id, and returns
 * null when the response has no data key.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile extends BaseEntity {

	private String file;
	private String id;

	public void setFileName(String file) {
		this.file = file;
	}

	public String getFileName() {
		return file;
	}

	public void setUploadId(String id) {
		this.id = id;
	}

	public String getUploadId() {
		return id;
	}

	public static UploadFile parse(JSONObject jsonObject) throws JSONException {
		UploadFile uploadFile = null;
		if (jsonObject.has("data")) {
			uploadFile = new UploadFile();
			// Any failure inside data is printed and swallowed, so the returned object can carry
			// null fields instead of making parse fail.
			try {
				JSONObject jsonObjData = jsonObject.getJSONObject("data");
				uploadFile.setFileName(jsonObjData.getString("file"));
				uploadFile.setUploadId(jsonObjData.getString("upload_id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uploadFile;
	}
}
