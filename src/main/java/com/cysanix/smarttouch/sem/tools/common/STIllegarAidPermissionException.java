/*
 * Checked exception carrying only an optional message; the no-argument form leaves the message
 * null.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarAidPermissionException extends Exception{
	private static final long serialVersionUID = -5386690308937765255L;
	
	public STIllegarAidPermissionException(){
		
	}
	
	public STIllegarAidPermissionException(String message){
		super(message);
	}
}
