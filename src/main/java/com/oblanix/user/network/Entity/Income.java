/*
 * Reads income figures from a JSON object: parse returns null for an object with no keys,
 * otherwise fills the two amounts and the subsidy name through the setters, which the getters hand
 * back unchanged.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入
 */
public class Income extends BaseEntity {

	private double mIncome;
	private double mSubsidies;
	private String mSubsidiesName;

	public void setIncome(double income) {
		mIncome = income;
	}
	public double getIncome() {
		return mIncome;
	}
	
	public void setSubsidies(double subsidies) {
		mSubsidies = subsidies;
	}
	public double getSubsidies() {
		return mSubsidies;
	}

	public void setSubsidiesName(String desc) {
		mSubsidiesName = desc;
	}
	public String getSubsidiesName() {
		return mSubsidiesName;
	}
	

	/**
	 * A missing or non-numeric "income" or "subsidies" becomes 0.0, and a missing "subsidies_name"
	 * becomes "". An object holding only an unrelated key still yields an Income of zeros, because
	 * only length 0 returns null.
	 */
	public static Income parse(JSONObject json) throws JSONException {
		Income income = new Income();
		if (json.length() == 0) {
			income = null;
		} else {
			income.setIncome(json.optDouble("income", 0.0));
			income.setSubsidies(json.optDouble("subsidies", 0.0));
			income.setSubsidiesName(json.optString("subsidies_name", ""));
			
		}
		return income;
	}
}
