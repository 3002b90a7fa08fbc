package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * The OTA server's verdict on one operation: its transaction id and whether it failed.
 */
public class OtaResult extends AbstractDao {

	protected String tid = null;
	protected String result_code = null;
	protected String result_msg = null;

	public OtaResult(String tid, String resultCode, String resultMsg) {
		this.tid = tid;
		this.result_code = resultCode;
		this.result_msg = resultMsg;
	}

	public String getTid() { return this.tid; }

	public boolean isFail() {
		return !"0000".equals(this.result_code);
	}
}
