/*
 * Holds a named date range, read from "name", "start_date" and "end_date" with "" for each missing
 * key.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BgSpecial extends BaseEntity {
	private String dirName;
	private String sDate;
	private String eDate;
	
	public BgSpecial() {
	}
	
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getDirName() {
		return dirName;
	}

	public void setSDate(String sDate) {
		this.sDate = sDate;
	}

	public String getSDate() {
		return sDate;
	}

	public void setEDate(String eDate) {
		this.eDate = eDate;
	}

	public String getEDate() {
		return eDate;
	}

	public static BgSpecial parse(JSONObject obj) throws JSONException{
		BgSpecial entity=null;
		try{
			entity=new BgSpecial();
			entity.setDirName(obj.optString("name", ""));
			entity.setSDate(obj.optString("start_date", ""));
			entity.setEDate(obj.optString("end_date", ""));
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// Returning from finally drops any exception from the try, so parse never throws and
			// returns the entity, or null if construction itself failed.
			return entity;
		}

	}
}
