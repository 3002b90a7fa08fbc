package com.cysanix.smarttouch.sem.tools.dao;

/**
 * The calling app as the repository knows it: its package and the component it uses.
 */
public class SEMAppInfo extends AbstractDao {

	protected String pkg_name = null;
	protected String comp_id = null;

	public SEMAppInfo(String pkgName, String compId) {
		this.pkg_name = pkgName;
		this.comp_id = compId;
	}

	public String getPkgName() { return this.pkg_name; }
}
