/*
 * Pairs one ServiceRegion with a selection flag, both given at construction and changeable later,
 * for example to mark the chosen entry in a list of cities.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

public class CitySetting extends BaseEntity {

	public CitySetting(ServiceRegion serviceRegion, boolean isSelect) {
		this.service_region = serviceRegion;
		this.isSelect = isSelect;
	}
	
	
	private ServiceRegion service_region;
	
	private boolean isSelect = false;
	
	
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isSelect() {
		return isSelect;
	}
	
	public void setServiceRegion(ServiceRegion serviceRegion) {
		this.service_region = serviceRegion;
	}
	
	public ServiceRegion getServiceRegion() {
		return service_region;
	}	
	
}
