/*
 * Carries three string values, null until set, through plain setters and getters; Gson output from
 * the inherited AbstractDao helpers uses the snake_case field names as keys.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class NRMSApplets extends AbstractDao {
	
	protected String	inst_aid	= null;
	protected String	sd_aid		= null;
	protected String	expire_date	= null;
	
	public void setInstAid(String instAid) { inst_aid = instAid; }
	public String getInstAid() { return inst_aid; }

	public void setSdAid(String sdAid) { sd_aid = sdAid; }
	public String getSdAid() { return sd_aid; }
	
	public void setExpireDate(String expireDate) { expire_date = expireDate; }
	public String getExpireDate() { return expire_date; }
}
