/*
 * Checked exception for multi-UICC failures that carries either a string code or an int sub-code
 * beside its message.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarMultiUiccException extends Exception{
	private static final long serialVersionUID = -5386690308937765255L;

	/**
	 * Stays null when the exception is built with the int constructor.
	 */
	String code = null;

	/**
	 * -1 means no sub-code was given; only the int constructor or the setter changes it.
	 */
	int resultSubCode = -1;

	public STIllegarMultiUiccException(){
	}

	public STIllegarMultiUiccException(String message){
		super(message);
	}

	public STIllegarMultiUiccException(String code, String message){
		super(message);
		this.code = code;
	}

	public STIllegarMultiUiccException(int resultSubCode, String message){
		super(message);
		this.resultSubCode = resultSubCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getResultSubCode() {
		return resultSubCode;
	}

	public void setResultSubCode(int resultSubCode) {
		this.resultSubCode = resultSubCode;
	}
}
