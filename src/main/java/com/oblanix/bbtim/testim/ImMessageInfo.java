/*
 * Plain data holder for a message entry: title, subtitle, content, a count, a remark and an extra
 * string.
 */
package com.oblanix.bbtim.testim;

public class ImMessageInfo {

	/**
	 * Flag values are distinct powers of two, so they can be combined with bitwise OR and tested
	 * with AND.
	 */
	public static final int FLAG_FIRST =1;

	public static final int FLAG_SECOND = 2;

	public static final int FLAG_THIRD = 4;

	private String title;
	private String subtitle;

	private String content;

	private int count;

	/**
	 * Remark starts as an empty string, while the other string fields start null.
	 */
	private String remark = "";

	private String extra;


	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
