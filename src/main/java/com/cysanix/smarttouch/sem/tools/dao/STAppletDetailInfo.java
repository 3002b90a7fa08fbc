/*
 * Holds eighteen string attributes of one applet, among them tid, and each stays null until its
 * setter runs; the accessors only store and return values, with no validation. Flags, identifiers
 * and dates are all strings, so callers convert them themselves. Through AbstractDao an instance
 * serializes with Gson, whose keys are the snake_case field names rather than the accessor names.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class STAppletDetailInfo extends AbstractDao {

	protected String	tid							= null;
	protected String	applet_id					= null;
	protected String	applet_name					= null;
	protected String	applet_version				= null;
	/**
	 * The yes/no flags are raw strings rather than booleans, so any value set is kept as is, a
	 * comparison must match its exact text, and null remains a third state apart from both
	 * answers.
	 */
	protected String	perso_info_yn				= null;
	protected String	shared_target_yn			= null;
	/**
	 * The AID fields here and sd_instance_aid are stored exactly as given, with no length or hex
	 * check, so any format rule has to be enforced by the code that fills them.
	 */
	protected String	instance_aid				= null;
	protected String	applet_aid					= null;
	protected String	package_aid					= null;
	protected String	image_url					= null;
	protected String	document_name				= null;
	protected String	sd_yn						= null;
	protected String	sd_instance_aid				= null;
	protected String	capfile_id					= null;
	protected String	create_member				= null;
	protected String	bp_id						= null;
	/**
	 * Creation and update dates are plain strings with no parsing, so their format, and whether
	 * they sort in time order, depend entirely on what the setter received.
	 */
	protected String	create_date					= null;
	protected String	update_date					= null;
	
	public void setTid(String tid) { this.tid = tid; }
	public String getTid() { return this.tid; }
	
	public void setAppletId(String appletId) { this.applet_id = appletId; }
	public String getAppletId() { return this.applet_id; }
	
	public void setAppletName(String appletName) { this.applet_name = appletName; }
	public String getAppletname() { return this.applet_name; }
	
	public void setAppletVersion(String appletVersion) { this.applet_version = appletVersion; }
	public String getAppletVersion() { return this.applet_version; }
	
	public void setPersoInfoYn(String persoInfoYn) { this.perso_info_yn = persoInfoYn; }
	public String getPersoInfoYn() { return this.perso_info_yn; }
	
	public void setSharedTargetYn(String sharedTargetYn) { this.shared_target_yn = sharedTargetYn; }
	public String getSharedTargetYn() { return this.shared_target_yn; }
	
	public void setInstanceAid(String instanceAid) { this.instance_aid = instanceAid; }
	public String getInstanceAid() { return this.instance_aid; }
	
	public void setAppletAid(String appletAid) { this.applet_aid = appletAid; }
	public String getAppletAid() { return this.applet_aid; }
	
	public void setPackageAid(String packageAid) { this.package_aid = packageAid; }
	public String getPackageAid() { return this.package_aid; }
	
	public void setImageUrl(String imageUrl) { this.image_url = imageUrl; }
	public String getImageUrl() { return this.image_url; }
	
	public void setDocumentName(String documnetName) { this.document_name = documnetName; }
	public String getDocumentName() { return this.document_name; }
	
	public void setSdYn(String sdYn) { this.sd_yn = sdYn; }
	public String getSdYn() { return this.sd_yn; }
	
	public void setSdInstanceAid(String sdInstanceAid) { this.sd_instance_aid = sdInstanceAid; }
	public String getSdInstanceAid() { return this.sd_instance_aid; }
	
	public void setCapFileId(String capFileId) { this.capfile_id = capFileId; }
	public String getCapFileId() { return this.capfile_id; }
	
	public void setCreateMember(String createMember) { this.create_member = createMember; }
	public String getCreateMember() { return this.create_member; }
	
	public void setBpId(String bpId) { this.bp_id = bpId; }
	public String getBpId() { return this.bp_id; }
	
	public void setCreateDate(String createDate) { this.create_date = createDate; }
	public String getCreateDate() { return this.create_date; }
	
	public void setUpdateDate(String updateDate) { this.update_date = updateDate; }
	public String getUpdateDate() { return this.update_date; }
}
