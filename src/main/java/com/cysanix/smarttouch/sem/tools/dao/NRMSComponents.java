/*
 * Carries two string values, null until set; the inherited Gson helpers write them under the keys
 * comp_id and expire_date and skip either one while it is null.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class NRMSComponents extends AbstractDao {
	protected String	comp_id		= null;
	protected String	expire_date	= null;
	
	public void setCompId(String compId) { comp_id = compId; }
	public String getCompId() { return comp_id; }

	public void setExpireDate(String expireDate) { expire_date = expireDate; }
	public String getExpireDate() { return expire_date; }
}
