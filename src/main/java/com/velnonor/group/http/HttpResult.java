/*
 * Serializable holder for one server reply, filled in by NetAide's parsing methods.
 */
package com.velnonor.group.http;

import java.io.Serializable;

public class HttpResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public boolean success;
	public String message;
	public String errorCode;
	public String errorMessage;

}
