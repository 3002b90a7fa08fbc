package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * This class does not extend AbstractDao, so it has no dump or JSON helpers.
 */
public class SEMResultData {
	
	protected APITypeCode		api				= null;
	protected APIResultCode		result_code		= null;
	protected Object			data			= null;
	
	public void setType(APITypeCode api) { this.api = api; }
	public APITypeCode getType() { return this.api; }
	
	public void setResultCode(APIResultCode code) { this.result_code = code; }
	public APIResultCode getResultCode() { return this.result_code; }
	
	public void setData(Object data) { this.data = data; }
	public Object getData() { return this.data; }
	
	/** private Constructor */
	private SEMResultData() {
		this.api = APITypeCode.NONE;
		this.result_code = APIResultCode.ERROR_UNKNOWN;
		this.data = null;
	}
	
	/** private Constructor */
	private SEMResultData(APITypeCode type, APIResultCode resultCode, Object data) {
		this.api 			= type;
		this.result_code	= resultCode;
		this.data			= data;
	}
	
	/**
	 * All callers share this single object. A result held from an earlier call changes when the
	 * next three-argument getInstance runs.
	 */
	private static SEMResultData instance = null;
	
	/**
	 * The NONE and ERROR_UNKNOWN defaults apply only when the object is first created. Later calls
	 * return whatever was last stored.
	 */
	public static SEMResultData getInstance() {
		if(SEMResultData.instance == null) {
			SEMResultData.instance = new SEMResultData();
		}
		
		return SEMResultData.instance;
	}
	
	public static SEMResultData getInstance(APITypeCode type, APIResultCode resultCode, Object data) {
		if(SEMResultData.instance == null) {
			SEMResultData.instance = new SEMResultData();
		}
		
		SEMResultData.instance.setType(type);
		SEMResultData.instance.setResultCode(resultCode);
		SEMResultData.instance.setData(data);
		
		return SEMResultData.instance;
	}
}
