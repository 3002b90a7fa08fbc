/*
 * Checked exception that always carries an error code string, which defaults to unknown.
 */
package com.cysanix.smarttouch.sem.tools.common;


public class STOtaProcException extends Exception{ 
	private static final long serialVersionUID = 5168371464280083468L;
	
	private String errorCode = "unknown"; 
	
	public STOtaProcException(){
		errorCode = "unknown";
	}
	
	public STOtaProcException(String message){
		super(message);
		errorCode = "unknown";
	}

	public STOtaProcException( String message, String errorCode) {
		super( message );
		// A null errorCode is ignored and the field keeps unknown, so getErrorCode never returns
		// null.
		if ( errorCode != null ) {
			this.errorCode = errorCode;
		}
	}
	
	public String getErrorCode() {
		return errorCode;
	}
}
