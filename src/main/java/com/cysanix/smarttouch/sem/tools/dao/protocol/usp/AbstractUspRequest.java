/*
 * Base for USP request objects. It holds a header and leaves each subclass to supply the URL it
 * posts to.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public abstract class AbstractUspRequest extends AbstractDao {
    protected HeaderOfUsp header = null;

    public void setHeader(HeaderOfUsp header) {
        this.header = header;
    }

    public HeaderOfUsp getHeader() {
        return this.header;
    }

    /**
     * Replaces any header set earlier with one built from the device context and the given ids.
     */
    public void setUspHeader(Context context, String package_name, String component_id) {
		this.header = new HeaderOfUsp(context, package_name, component_id);
	}

    /** The address this request is posted to. */
    public abstract String generateUrl();
}
