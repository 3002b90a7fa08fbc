/*
 * Checked exception for carrier API failures that can carry a string code next to its message.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarCarrierApiException extends Exception{
	private static final long serialVersionUID = -5386690308937765255L;
	
	/**
	 * Null unless set by the two-argument constructor or setCode; AuthResultCode holds such code
	 * strings.
	 */
	String code = null;
	
	public STIllegarCarrierApiException(){		
	}
	
	public STIllegarCarrierApiException(String message){
		super(message);
	}
	
	public STIllegarCarrierApiException(String code, String message){
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
