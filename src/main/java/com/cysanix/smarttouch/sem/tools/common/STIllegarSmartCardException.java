/*
 * Checked exception with an optional message; the no-argument form sets no message at all.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarSmartCardException extends Exception{
	private static final long serialVersionUID = 5168371464280083468L;
	
	public STIllegarSmartCardException(){
		
	}
	
	public STIllegarSmartCardException(String message){
		super(message);
	}
}
