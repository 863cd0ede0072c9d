/*
 * Plain holder of five independent strings (key, value, label, hint and detail), each with a
 * getter and setter; none is validated and all start as null.
 */
package com.oblanix.user.network.Entity;

public class StringRecord {
	private String key;
    private String value;
    private String label;
    private String hint;
    private String detail;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
    

}
