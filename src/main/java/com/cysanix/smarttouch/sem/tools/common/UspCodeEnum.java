/*
 * Pairs each operation constant with the code string that getCode returns.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum UspCodeEnum {
	INSTALL("INSTALL"),
	DELETE("DELETE"),
	LOCK("LOCK"),
	UNLOCK("UNLOCK"),
	ENABLE("ENABLE"),
	BLOCKING("BLOCKING"),
	SETPPSE("SETPPSE"),
	LOCKTRANS("LOCKTRANS"),
	SETCONFIGDF("SETCONFIGDF"),
	/**
	 * These two reuse the INSTALL and DELETE strings, so a code string alone does not identify one
	 * constant.
	 */
	MEMBERSHIP_ISSUE("INSTALL"),
	MEMBERSHIP_DELETE("DELETE"),;
	
	
	private String code;
	
	private UspCodeEnum(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
}
