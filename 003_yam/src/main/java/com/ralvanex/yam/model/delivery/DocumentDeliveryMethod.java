/*
 * Delivery methods, each carrying a label that both toString and getDisplayValue return.
 */
package com.ralvanex.yam.model.delivery;

import com.ralvanex.util.formatting.Displayable;

public enum DocumentDeliveryMethod  implements Displayable {

	SURFACE_MAIL("Surface Mail"),
	FAX("Fax"), 
	EMAIL("Email"), 
	MANUAL("Manual");
	
	/**
	 * The label replaces the constant name in text, but EnumType.STRING columns still store
	 * name(), e.g. SURFACE_MAIL.
	 */
	@Override
	public String toString() {
		return displayValue;
	}
	
	
	private DocumentDeliveryMethod(String displayValue) {
		this.displayValue = displayValue;
	}
	private final String displayValue;
	
	@Override
	public String getDisplayValue() {
		return displayValue;
	}
}
