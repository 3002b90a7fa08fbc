package com.cysanix.smarttouch.sem.tools.common;

/**
 * Result of an API call as the app receives it in SEMResultData. A failure may carry the
 * server's error code as its message.
 */
public enum APIResultCode {
	SUCCESS,
	ERROR_INVALID_PARAM,
	ERROR_INVALID_STID,
	ERROR_INVALID_COMPONENT_STATE,
	ERROR_INVALID_SMARTCARD,
	ERROR_COMPONENT_PERMISSION_FAIL,
	ERROR_AID_PERMISSION_FAIL,
	ERROR_INVALID_PACKAGE,
	ERROR_USP_INTERACTION_FAIL,
	ERROR_OTA_INTERACTION_FAIL,
	ERROR_UNKNOWN;

	private String message = null;

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
