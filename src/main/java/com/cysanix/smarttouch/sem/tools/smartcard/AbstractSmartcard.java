package com.cysanix.smarttouch.sem.tools.smartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * One card reached through a channel: connect opens it, transmit sends an APDU and returns the
 * answer with its status word, disconnect closes it.
 */
public abstract class AbstractSmartcard {

	public static final byte[] RESULT_SUCCESS = new byte[]{(byte) 0x90, 0x00};
	public static final byte[] ERROR_LENGTH = new byte[]{0x67, 0x00};
	public static final byte[] ERROR_P1P2 = new byte[]{0x6A, (byte) 0x86};
	public static final byte[] ERROR_NOT_FOUND_AID = new byte[]{0x6A, (byte) 0x82};

	/** Opens a channel to the card's default applet: its number (> 0), or -1. */
	public abstract int connect();

	public abstract int disconnect();

	/** The open channel's number, or -1. */
	public abstract int getChannel();

	/** The card's ATR, or null. */
	public abstract byte[] getATR();

	/** The card's answer with its status word, or null when the card can't be reached. */
	public abstract byte[] transmit(byte[] apdu);

	/** Selects the applet on a channel of its own and returns the SELECT answer. */
	public abstract byte[] cmdSELECT(byte[] aid);

	public byte[] cmdSELECT(String compId, byte[] aid) {
		LOG.info(">> cmdSELECT() : [%s] [%s]", compId, BinaryUtil.toHexString(aid));
		return cmdSELECT(aid);
	}

	/** True when the answer ends with the status word 90 00. */
	public boolean isResponseSuccess(byte[] response) {
		return response != null && response.length >= 2
				&& response[response.length - 2] == RESULT_SUCCESS[0] && response[response.length - 1] == RESULT_SUCCESS[1];
	}

	/** Reads EF ICCID (2FE2) on the open channel; its digits are stored nibble-swapped. */
	public String getICCID() throws Exception {
		if (!isResponseSuccess(transmit(BinaryUtil.parseHexString("00A4000C022FE2")))) {
			throw new Exception("***** EF ICCID select failed");
		}
		byte[] response = transmit(BinaryUtil.parseHexString("00B000000A"));
		if (!isResponseSuccess(response)) {
			throw new Exception("***** EF ICCID read failed");
		}
		StringBuilder iccid = new StringBuilder();
		for (int i = 0; i < response.length - 2; i++) {
			iccid.append(Integer.toHexString(response[i] & 0x0F)).append(Integer.toHexString((response[i] >> 4) & 0x0F));
		}
		return iccid.toString().toUpperCase().replace("F", "");
	}
}
