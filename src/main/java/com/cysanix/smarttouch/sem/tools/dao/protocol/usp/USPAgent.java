/*
 * Bundles a client type, client id, package name, component id and stId that describe an agent.
 * The constructor sets all five, and setters can change them later. toString joins four of them
 * into a semicolon-separated string.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class USPAgent extends AbstractDao {
    protected  String client_type = null;
    protected  String client_id = null;
    protected  String pkgName = null;
    protected  String  compId = null;
    protected String  stId = null;

    /**
     * Stores each argument exactly as given, with no null or format checks.
     */
    public USPAgent(String client_type, String client_id, String pkgName, String compId, String stId) {
        super();
        this.client_type = client_type;
        this.client_id = client_id;
        this.pkgName = pkgName;
        this.compId = compId;
        this.stId = stId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // stId is left out of the result. For example, PHONE, 010, pkg and 42 give
        // "PHONE;010;pkg;42". A null field appears as the text null, because StringBuilder appends
        // it that way.
        sb.append(client_type).append(";").append(client_id).append(";").append(pkgName).append(";").append(compId);
        return sb.toString();
    }

    public void setClientType(String client_type) {
        this.client_type = client_type;
    }

    public String getClientType() {
        return this.client_type;
    }

    public void setClientId(String client_id) {
        this.client_id = client_id;
    }

    public String getClientId() {
        return this.client_id;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompId() {
        return this.compId;
    }

    public void setStId(String stId) {
        this.stId = stId;
    }

    public String getStId() {
        return this.stId;
    }
}
