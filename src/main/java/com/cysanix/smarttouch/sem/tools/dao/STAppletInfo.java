/*
 * Holds one applet's descriptive record as plain mutable String fields, each written and read
 * through a matching setter and getter with no validation, conversion or cross-field checks. Every
 * field starts as null, so a getter returns null until its setter has been called, and calling a
 * setter again simply overwrites the earlier value. Beyond these accessors the class adds no
 * behaviour to AbstractDao.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 
 * @FileName : STAppletInfo.java
 */
public class STAppletInfo extends AbstractDao {

	protected String instance_aid = null;
	protected String applet_name = null;

	/**
	 * Stored apart from applet_lifecycle; the two fields are independent, so writing one through
	 * its setter never changes what the other's getter returns.
	 */
	@Deprecated
	protected String applet_lifecycle_cd = null;
	protected String applet_lifecycle = null;
	/**
	 * Like the other _yn fields below, this keeps whatever string the caller passes, null
	 * included; nothing here limits it to a Y or N value.
	 */
	protected String installable_yn = null;
	protected String deletable_yn = null;
	protected String lockable_yn = null;
	protected String unlockable_yn = null;
	protected String mc_cancel_yn = null;



	/**
	 * 애플릿 어플리케이션 인스턴스 ID
	 * @param instanceAid
	 */
	public void setInstanceAid(String instanceAid) {
		this.instance_aid = instanceAid;
	}
	
	public String getInstanceAid() {
		return instance_aid;
	}
	
	/**
	 * 애플릿 명칭
	 * @param appletName
	 */
	public void setAppletName(String appletName) {
		this.applet_name = appletName;
	}
	
	public String getAppletName() {
		return applet_name;
	}
	
	
	/**
	 * 애플릿  Life Cycle Phase
	 * @param appletLifeCycleCd
	 */
	@Deprecated
	public void setAppletLifeCycleCd(String appletLifeCycleCd) {
		this.applet_lifecycle_cd = appletLifeCycleCd;
	}
	
	@Deprecated
	public String getAppletLifeCycleCd() {
		return this.applet_lifecycle_cd;
	}
	
	public void setInstallableYn(String installableYn) {
		this.installable_yn = installableYn;
	}
	
	public String getInstallalbeYn() {
		return this.installable_yn;
	}
	
	public void setDeletableYn(String deletableYn) {
		this.deletable_yn = deletableYn;
	}
	
	public String getDeletableYn() {
		return this.deletable_yn;
	}
	
	public void setLockableYn(String lockableYn) {
		this.lockable_yn = lockableYn;
	}
	
	public String getLockableYn() {
		return this.lockable_yn;
	}
	
	public void setUnlockableYn(String unlockableYn) {
		this.unlockable_yn = unlockableYn;
	}

	public String getUnlockableYn() {
		return this.unlockable_yn;
	}

	public String getApplet_lifecycle() {
		return applet_lifecycle;
	}

	public void setApplet_lifecycle(String applet_lifecycle) {
		this.applet_lifecycle = applet_lifecycle;
	}

	public void setMc_cancel_yn(String mc_cancel_yn) {
		this.mc_cancel_yn = mc_cancel_yn;
	}

	public String getMc_cancel_yn() {
		return mc_cancel_yn;
	}
}
