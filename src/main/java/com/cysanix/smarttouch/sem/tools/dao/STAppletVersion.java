/*
 * Pairs a tid with two version strings, the one currently installed and the one available for
 * installation. They are kept as raw text, so no ordering or comparison between them happens here,
 * and all three fields start null and change only through their setters.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * @FileName : STAppletVersion.java
 */
public class STAppletVersion extends AbstractDao {

    protected String tid = null;
	protected String installed_applet_version = null;
	protected String installable_applet_version = null;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return this.tid;
    }
	public void setInstalledAppletVersion(String installedAppletVersion) {
		this.installed_applet_version = installedAppletVersion;
	}

	public String getInstalledAppletVersion() {
		return this.installed_applet_version;
	}

	public void setInstallableAppletVersion(String installableAppletVersion) {
		this.installable_applet_version = installableAppletVersion;
	}

	public String getInstallableAppletVersion() {
		return this.installable_applet_version;
	}
}
