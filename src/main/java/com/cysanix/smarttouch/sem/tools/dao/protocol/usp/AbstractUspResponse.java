/*
 * Base for USP response objects. It carries only a header, which stays null until setHeader is
 * called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public abstract class AbstractUspResponse extends AbstractDao {
    protected HeaderOfUsp header = null;

    public void setHeader(HeaderOfUsp header) {
        this.header = header;
    }

    public HeaderOfUsp getHeader() {
        return this.header;
    }
}
