package com.cysanix.smarttouch.sem.tools.dao;

/**
 * One BER-TLV read from a card answer. A constructed tag (hasTag) holds further tags; tagGbn is
 * the number of tag bytes, and skipLen marks a length written after an 0x81 byte.
 */
public class TagInfo extends AbstractDao {

	protected String tag_str = null;
	protected byte[] body = null;
	protected boolean has_tag = false;
	protected int tag_gbn = 0;
	protected int len = 0;
	protected boolean skip_len = false;

	public TagInfo(String tagStr, byte[] body, boolean hasTag, int tagGbn, int len, boolean skipLen) {
		this.tag_str = tagStr;
		this.body = body;
		this.has_tag = hasTag;
		this.tag_gbn = tagGbn;
		this.len = len;
		this.skip_len = skipLen;
	}

	public String getTagStr() { return this.tag_str; }
	public byte[] getBody() { return this.body; }
	public boolean getHasTag() { return this.has_tag; }
	public int getTagGbn() { return this.tag_gbn; }
	public int getLen() { return this.len; }
	public boolean getSkipLen() { return this.skip_len; }
}
