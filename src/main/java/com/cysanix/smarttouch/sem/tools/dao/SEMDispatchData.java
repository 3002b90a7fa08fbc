/*
 * Holds the progress fields of a running API call in one lazily created instance. Each setter
 * overwrites what the previous dispatch left, so every reader sees only the latest values.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Progress of a running API call, handed to onDispatchAPI. Like SEMResultData, all callers share
 * one object.
 */
public class SEMDispatchData {

	/**
	 * Stays NONE until a caller sets the type.
	 */
	protected APITypeCode	api		= APITypeCode.NONE;
	protected String		status	= null;
	protected String		message	= null;

	public void setType(APITypeCode api) { this.api = api; }
	public APITypeCode getType() { return this.api; }

	public void setStatus(String status) { this.status = status; }
	public String getStatus() { return this.status; }

	public void setMessage(String message) { this.message = message; }
	public String getMessage() { return this.message; }

	private SEMDispatchData() {
	}

	private static SEMDispatchData instance = null;

	public static SEMDispatchData getInstance() {
		if (SEMDispatchData.instance == null) {
			SEMDispatchData.instance = new SEMDispatchData();
		}
		return SEMDispatchData.instance;
	}
}
