/*
 * Pairs a display text with one SwitchTag enum value.
 */
package com.oblanix.bbtim.testim;

public class ImSelectBean {
	private String text;
	private SwitchTag tag;
	public ImSelectBean(String text,SwitchTag tag){
		this.text=text;
		this.tag=tag;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public SwitchTag getTag() {
		return tag;
	}
	public void setTag(SwitchTag tag) {
		this.tag = tag;
	}

	/**
	 * Bare markers with no fields of their own.
	 */
	public enum SwitchTag {
		 DATE,AREA,SEND,NONE,ROOM
	}
}
