/*
 * Holds eleven string parameters, each null until its setter runs, through plain getter and setter
 * pairs that store and return values with no checks or conversion. Extending AbstractDao lets a
 * caller pass an instance to the inherited dump or toString(Object), which serialize it with Gson.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class ConfigDFParamData extends AbstractDao {
	
	/**
	 * Accessors use mixed case, such as getIDCenter for idcenter, but Gson writes the JSON keys
	 * from these lowercase field names and leaves out any field that is still null.
	 */
	protected String	cardspec	= null;
	protected String	sitem		= null;
	protected String	idcenter	= null;
	protected String	command		= null;
	protected String	adfaid		= null;
	protected String	extrainfo	= null;
	protected String	cardtype	= null;
	/**
	 * The expiry date is kept as a plain string with no format check, so whatever text is set here
	 * is passed on unchanged.
	 */
	protected String	expiredate	= null;
	protected String	cardserial	= null;
	protected String	managenumber	= null;
	protected String	partnerinfo		= null;
	
	public String getCardSpec() { return cardspec; }
	
	public void setCardSpec(String cardspec) { this.cardspec = cardspec; }
	
	public String getSItem() { return sitem; }
	
	public void setSItem(String sitem) { this.sitem = sitem; }
	
	public String getIDCenter() { return idcenter; }
	
	public void setIDCenter(String idcenter) { this.idcenter = idcenter; }
	
	public String getCommand() { return command; }
	
	public void setCommand(String command) { this.command = command; }
	
	public String getADFAID() { return adfaid; }
	
	public void setADFAID(String adfaid) { this.adfaid = adfaid; }
	
	public String getExtraInfo() { return extrainfo; }
	
	public void setExtraInfo(String extrainfo) { this.extrainfo = extrainfo; }
	
	public String getCardType() { return cardtype; }

	public void setCardType(String cardtype) { this.cardtype = cardtype; }
	
	public String getExpireDate() { return expiredate; }

	public void setExpireDate(String expiredate) { this.expiredate = expiredate; }
	
	public String getCardSerial() { return cardserial; }
	
	public void setCardSerial(String cardserial) { this.cardserial = cardserial; }
	
	public String getManageNumber() { return managenumber; }

	public void setManageNumber(String managenumber) { this.managenumber = managenumber; }

	public String getPartnerInfo() { return partnerinfo; }
	
	public void setPartnerInfo(String partnerinfo) { this.partnerinfo = partnerinfo; }
	
}
