/*
 * Checked exception with an optional message only; the no-argument form leaves it null.
 */
package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarStIdException extends Exception{
	private static final long serialVersionUID = -5386690308937765255L;
	
	public STIllegarStIdException(){
		
	}
	
	public STIllegarStIdException(String message){
		super(message);
	}
}
