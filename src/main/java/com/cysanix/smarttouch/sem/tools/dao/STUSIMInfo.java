/*
 * Associates a tid with a USIM's ICCID and IMSI. They are held as strings with no format or length
 * check, and each one stays null until its setter runs.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * @FileName : STUSIMInfo.java
 */
public class STUSIMInfo extends AbstractDao {

    protected String tid = null;
	protected String iccid = null;
	protected String imsi = null;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return this.tid;
    }

	public void setICCID(String iccid) {
		this.iccid = iccid;
	}

	public String getICCID() {
		return this.iccid;
	}

	public void setIMSI(String imsi) {
		this.imsi = imsi;
	}

	public String getIMSI() {
		return this.imsi;
	}
}
