package com.oblanix.user.network.Entity;

/**
 * A key and value with an enabled flag. remark stays null until setRemark is called.
 */
public class KeyValueFlag {
	private String key;
	private String value;
	private String remark ;
	/**
	 * This is a boxed Boolean. The constructor always overwrites this false and may store null,
	 * which throws NullPointerException when unboxed in a condition.
	 */
	private Boolean enabled = false;
	
	/**
	 * name becomes the key and content becomes the value.
	 */
	public KeyValueFlag(String name,String content,Boolean flag){
		this.setKey(name);
		this.setValue(content);
		this.enabled = flag;
	}

	/** Get key
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Set key
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/** Get value
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set value
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/** Get enabled
	 * @return the enabled
	 */
	public Boolean getEnabled() {
		return enabled;
	}

	/**
	 * Set enabled
	 * @param enabled the enabled to set
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/** Get remark
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * Set remark
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
