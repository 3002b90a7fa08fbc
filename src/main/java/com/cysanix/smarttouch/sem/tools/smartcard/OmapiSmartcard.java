/*
 * Reaches the USIM through Android's Open Mobile API, reopening the session on the named reader
 * whenever it is missing or closed. It keeps at most one logical channel, which connect and
 * cmdSELECT each replace. Every method declared here except getATR is synchronized on the
 * instance.
 */
package com.cysanix.smarttouch.sem.tools.smartcard;

import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import java.io.IOException;

import kr.co.cymetor.utils.LOG;

/**
 * The USIM reached through Android's Open Mobile API: one session on the named reader, one
 * logical channel at a time.
 */
public class OmapiSmartcard extends AbstractSmartcard {

	private final SEService seService;
	private final String readerName;
	private Session session = null;
	private Channel channel = null;

	public OmapiSmartcard(SEService seService, String readerName) {
		this.seService = seService;
		this.readerName = readerName;
	}

	private synchronized Session openSession() throws IOException {
		// A closed session is replaced; if no reader matches the name, session stays null and this
		// throws.
		if (session == null || session.isClosed()) {
			session = null;
			for (Reader reader : seService.getReaders()) {
				if (reader.getName().equals(readerName)) {
					session = reader.openSession();
				}
			}
			if (session == null) throw new IOException("***** no reader : " + readerName);
		}
		return session;
	}

	private synchronized void closeChannel() {
		if (channel != null) channel.close();
		channel = null;
	}

	@Override
	public synchronized int connect() {
		try {
			closeChannel();
			// A null AID opens the channel on the card's default applet; if opening fails, channel
			// stays null after closeChannel and connect returns -1.
			channel = openSession().openLogicalChannel(null);
		} catch (Exception e) {
			LOG.error(e);
		}
		return getChannel();
	}

	@Override
	public synchronized int disconnect() {
		closeChannel();
		// The session is closed as well, so the next connect opens a fresh one.
		if (session != null) session.close();
		session = null;
		return 0;
	}

	@Override
	public synchronized int getChannel() {
		// OMAPI hides the channel number; the one logical channel held here is channel 1.
		return (channel != null && channel.isOpen()) ? 1 : -1;
	}

	@Override
	public byte[] getATR() {
		try {
			return openSession().getATR();
		} catch (Exception e) {
			LOG.error(e);
			return null;
		}
	}

	@Override
	public synchronized byte[] transmit(byte[] apdu) {
		try {
			if (channel == null) throw new IOException("***** no open channel");
			return channel.transmit(apdu);
		} catch (Exception e) {
			LOG.error(e);
			// Null both when no channel is open and when the transmit fails.
			return null;
		}
	}

	@Override
	public synchronized byte[] cmdSELECT(byte[] aid) {
		// Closing first keeps a single channel; a failed open leaves it null and yields
		// ERROR_NOT_FOUND_AID.
		closeChannel();
		try {
			channel = openSession().openLogicalChannel(aid);
		} catch (Exception e) {
			LOG.error(e);
		}
		return channel == null ? ERROR_NOT_FOUND_AID : channel.getSelectResponse();
	}
}
