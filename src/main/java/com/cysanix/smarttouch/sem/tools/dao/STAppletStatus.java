/*
 * Carries a status snapshot keyed by a tid string: the applet's lifecycle text plus installed,
 * deletable, lockable and unlockable flags, all kept as Strings. Every field starts null and is
 * only changed by its own setter, so values are held exactly as given and no flag is derived from
 * another.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 
 * @FileName : STAppletStatus.java
 */
public class STAppletStatus extends AbstractDao {

	protected String tid = null;
	protected String applet_lifecycle = null;
	/**
	 * Accepts any string including null; deciding what its content means is left to the code that
	 * reads it.
	 */
	protected String installed_yn = null;
	protected String deletable_yn = null;
	protected String lockable_yn = null;
	protected String unlockable_yn = null;
	
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public String getTid() {
		return tid;
	}
	
	public void setAppletLifeCycle(String appletLifeCycle) {
		this.applet_lifecycle = appletLifeCycle;
	}
	
	public String getAppletLifeCycle() {
		return this.applet_lifecycle;
	}
	
	public void setInstalledYn(String installedYn) {
		this.installed_yn = installedYn;
	}
	
	public String getInstalledYn() {
		return this.installed_yn;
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
	
	public void setUnlockableYn(String unlockabeYn) {
		this.unlockable_yn = unlockabeYn;
	}
	
	public String getUnlockableYn() {
		return this.unlockable_yn;
	}

}
