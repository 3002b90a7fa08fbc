/*
 * Records the outcome of an authentication step for a tid: a boolean result with an optional
 * message and code, each set and read through its own accessor pair.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * @FileName : STAuthInfo.java
 */
public class STAuthInfo extends AbstractDao {
    protected String tid = null;
	/**
	 * Starts as true, not false, so an instance whose setAuthResult is never called reports
	 * success from isAuthResult while the message and code stay null.
	 */
	protected boolean authResult = true;
	protected String authResult_msg = null;
	protected String authResult_code = null;

	public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return this.tid;
    }
	public boolean isAuthResult() {
		return this.authResult;
	}

	public void setAuthResult(boolean authResult) {
		this.authResult = authResult;
	}

	public String getAuthResult_msg() {
		return authResult_msg;
	}

	public void setAuthResult_msg(String authResult_msg) {
		this.authResult_msg = authResult_msg;
	}

	public String getAuthResult_code() {
		return authResult_code;
	}

	public void setAuthResult_code(String authResult_code) {
		this.authResult_code = authResult_code;
	}
}
