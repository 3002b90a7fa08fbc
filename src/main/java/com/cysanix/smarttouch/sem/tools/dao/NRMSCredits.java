/*
 * Carries three strings with the same fields as NRMSTcses; each stays null until set, and a null
 * field is left out of the JSON that AbstractDao produces.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class NRMSCredits extends AbstractDao {

	protected String	finance_cd	= null;
	protected String	sd_aid		= null;
	protected String	expire_date	= null;
	
	public void setFinanceCd(String finaceCd) { finance_cd = finaceCd; }
	public String getFinanceCd() { return finance_cd; }

	public void setSdAid(String sdAid) { sd_aid = sdAid; }
	public String getSdAid() { return sd_aid; }

	public void setExpireDate(String expireDate) { expire_date = expireDate; }
	public String getExpireDate() { return expire_date; }
}
