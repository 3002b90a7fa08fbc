/*
 * Holds header data for the nrms protocol package: the client's type and id, and the result code
 * and message of an exchange. Each value is kept exactly as passed to its setter and returned
 * unchanged by its getter.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.nrms;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class HeaderOfNrms extends AbstractDao {
	
	/**
	 * Only delegates to the superclass constructor, so every field declared below stays null until
	 * its setter is called.
	 */
	public HeaderOfNrms() {
		super();
	}
	
	protected String client_type = null;
	protected String client_id = null;
	protected String result_code = null;
	protected String result_msg = null;
	
	public void setClientType(String clientType) {
		this.client_type = clientType;
	}
	
	public String getClientType() {
		return this.client_type;
	}
	
	public void setClientId(String clientId) {
		this.client_id = clientId;
	}
	
	public String getClientId() {
		return this.client_id;
	}
	
	public void setResultCode(String resultCode) {
		this.result_code = resultCode;
	}
	
	public String getResultCode() {
		return this.result_code;
	}
	
	public void setResultMsg(String resultMsg) {
		this.result_msg = resultMsg;
	}
	
	public String getResultMsg() {
		return this.result_msg;
	}

}
