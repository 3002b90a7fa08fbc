/*
 * Holds the header fields of a USP message: a result code and message, client type and id, package
 * name and component id. Each field has a plain getter and setter. The constructor fills the
 * package and component ids from its arguments and the client fields from the device. It leaves
 * the result fields null until they are set.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

import kr.co.cymetor.utils.Telephone;

//{
//    "result_code":"0000",
//    "result_msg":"정상 처리 되었습니다.",
//    "client_type":"PHONE",
//    "client_id":"<MDN>",
//    "package_name":"com.skkrgt.tstore",
//    "component_id":"9160714075036134"
//}
public class HeaderOfUsp extends AbstractDao {
	/**
	 * The constructor never touches result code and message, so they stay null until setResultCode
	 * or setResultMsg is called.
	 */
	protected String result_code = null;
	protected String result_msg  = null;
	protected String client_type = null;
	protected String client_id = null;
	protected String package_name = null;
	protected String component_id = null;
	
	public void setClientType(String client_type) {
		this.client_type = client_type;
	}

	public String getClientType() {
		return this.client_type;
	}
	
	public void setClientId(String client_id) {
		this.client_id = client_id;
	}
	
	public String getClientId() {
		return this.client_id;
	}
	
	public void setPackageName(String package_name) {
		this.package_name = package_name;
	}
	
	public String getPackageName() {
		return this.package_name;
	}
	
	public void setComponentId(String component_id) {
		this.component_id = component_id;
	}
	
	public String getComponentId() {
		return this.component_id;
	}
	
	public void setResultCode(String result_code) {
		this.result_code = result_code;
	}
	
	public String getResultCode() {
		return this.result_code;
	}
	
	public void setResultMsg(String result_msg) {
		this.result_msg = result_msg;
	}
	
	public String getResultMsg() {
		return this.result_msg;
	}
	
	public HeaderOfUsp(Context context, String package_name, String component_id) {
		this.package_name = package_name;
		this.component_id = component_id;
		// The client type is EMUL when Telephone reports an emulator and PHONE otherwise; no other
		// value is produced here.
		if ( Telephone.isEmulator() ) {
			this.client_type = "EMUL";
		} else {
			this.client_type = "PHONE";
		}
		// The client id is whatever Telephone.getMdn returns for this context, and it is stored
		// without any check.
		this.client_id = Telephone.getMdn(context);
	}
}
