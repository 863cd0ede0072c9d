/*
 * Holds one selectable entry with an id, a display name, a selected flag and an editable marker
 * string; the selected flag starts false unless the constructor is given another value.
 */
package com.oblanix.user.network.Entity;

public class ErroType {
	
	private String erroId;
	private String erroName;
	private Boolean isSelect=false;
	/**
	 * Not set by the constructor, so it stays null until setIsEditable is called.
	 */
	private String isEditable;
	
	public ErroType(String erroId,String erroName,Boolean isSelect){
		setErroId(erroId);
		setErroName(erroName);
		this.isSelect=isSelect;
	}
	
	
	public String getErroId() {
		return erroId;
	}
	public void setErroId(String erroId) {
		this.erroId = erroId;
	}
	public String getErroName() {
		return erroName;
	}
	public void setErroName(String erroName) {
		this.erroName = erroName;
	}
	public Boolean getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(Boolean isSelect) {
		this.isSelect = isSelect;
	}


	public String getIsEditable() {
		return isEditable;
	}


	public void setIsEditable(String isEditable) {
		this.isEditable = isEditable;
	}
}
