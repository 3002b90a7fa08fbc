/*
 * Describes a card for a tid: an identifier, memory figures, and vendor and model names. All are
 * plain Strings that start as null, with one setter and one getter each and no checks between
 * them.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class STUsimCardInfo extends AbstractDao {

    protected String tid = null;
	protected String cpf_id = null;
	/**
	 * Memory sizes are stored as text, not numbers, and nothing here parses them. A caller that
	 * works out used space, for example total minus free, must convert both values itself.
	 */
	protected String total_memory_space = null;
	protected String free_memory_space = null;
	protected String card_vendor_name = null;
	protected String card_model_name = null;


    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return this.tid;
    }
	public void setCpfId(String cpfId) {
		this.cpf_id = cpfId;
	}

	public String getCpfId() {
		return this.cpf_id;
	}

	public void setTotalMemorySpace(String total) {
		this.total_memory_space = total;
	}

	public String getTotalMemorySpace() {
		return this.total_memory_space;
	}

	public void setFreeMemorySpace(String free) {
		this.free_memory_space = free;
	}

	public String getFreeMemorySpace() {
		return this.free_memory_space;
	}

	public void setCardVendorName(String cardVendorName) {
		this.card_vendor_name = cardVendorName;
	}

	public String getCardVendorName() {
		return this.card_vendor_name;
	}

	public void setCardModelName(String cardModelName) {
		this.card_model_name = cardModelName;
	}

	public String getCardModelName() {
		return this.card_model_name;
	}
}
