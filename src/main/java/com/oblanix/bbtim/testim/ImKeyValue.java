package com.oblanix.bbtim.testim;

/**
 * A key and its value, shown as one row.
 */
public class ImKeyValue {
	private String key;
	private String value;

	public ImKeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
