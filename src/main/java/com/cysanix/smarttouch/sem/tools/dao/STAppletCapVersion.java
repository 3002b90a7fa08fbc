/*
 * Pairs one tid with two version strings, installed and installable, stored exactly as set with no
 * parsing. Each field is null until set and is omitted from Gson output while null.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class STAppletCapVersion extends AbstractDao {
	protected String	tid							= null;
	/**
	 * No ordering between the two versions is computed here, so callers get the raw strings and
	 * must compare them themselves.
	 */
	protected String	installed_appletcap_version	= null;
	
	
	protected String	installable_appletcap_version			= null;
	
	public void setTid(String tid) { this.tid = tid; }
	public String getTid() { return tid; }

	public void setInstalledAppletCapVersion(String installed_appletcap_version) { this.installed_appletcap_version = installed_appletcap_version; }
	public String getInstalledAppletCapVersion() { return installed_appletcap_version; }
	
	public void setInstallableAppletCapVersion(String installable_appletcap_version) { this.installable_appletcap_version = installable_appletcap_version; }
	public String getInstallableAppletCapVersion() { return installable_appletcap_version; }
}
