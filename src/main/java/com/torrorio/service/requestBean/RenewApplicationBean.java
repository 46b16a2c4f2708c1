/*
 * Holds the order identifier and type string for a renewal request, both stored as given, with
 * null allowed.
 */
package com.torrorio.service.requestBean;

import java.io.Serializable;

public class RenewApplicationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String orderID;
	
	private String type;

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}


}
