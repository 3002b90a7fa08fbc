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
	 * Each call makes a new result with the NONE and ERROR_UNKNOWN defaults, so a result already
	 * handed to a listener never changes.
	 */
	public static SEMResultData getInstance() {
		return new SEMResultData();
	}
	
	public static SEMResultData getInstance(APITypeCode type, APIResultCode resultCode, Object data) {
		return new SEMResultData(type, resultCode, data);
	}
}
