/*
 * Reads transport-card balances and records from the T-money and Cashbee applets on the secure
 * element, using the smartcard object that GlobalRepository supplies. initialize checks the stId,
 * binds through the repository and may register a receiver for default-subscription changes. Each
 * public read then needs ensureReady to pass before connectSmartcard opens a channel. After that
 * it sends an AID SELECT and transmits the read command. Every read disconnects in a finally block
 * and reports failure as -1 or null instead of throwing. The single instance keeps m_oSmartcard as
 * shared state across calls, refreshed by ensureReady.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.GlobalRepository;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.common.USPSubscriptionManager;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.Arrays;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class TransportationWithoutRight extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	public static final String COMPONENT_ID = "STD_TWR";
	
	/**
	 * Lazily created by getInstance and then reused, so the context and component ID from the
	 * first call stay in effect for every later caller.
	 */
	private static TransportationWithoutRight instance = null;
	
	private final String cashbeePackageName = "com.ebcard.skcashbee";
	
	/** AID of the T-money applet */
	private static final byte[] tmoneyAid = new byte[]{(byte)0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01};
	/** AID of the Cashbee applet */
	private static final byte[] cashbeeAid = new byte[]{(byte)0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01};
	
	/**
	 * Values accepted by getBalance's type argument; any other value makes getBalance return -1.
	 */
	public static final int TYPE_OF_TMONEY = 1;
	public static final int TYPE_OF_CACHBEE = 2;	
	
	/** for cashbee & K-tmoney */
	private static final byte transportRecordTag = (byte) 0x1C;
	/**
	 * Both record tags are used twice: as the fourth byte of the read commands, and as the tag
	 * bytes that readRecordTransPurse writes in front of each record in its combined result.
	 */
	private static final byte purseRecordTag = (byte) 0x24;
	
	//CardModels KTMONEY CH3 SKIP
	private static final String[] ch3CloseCardModels = new String[]{"11063", "12053", "11043", "11093" };
	
	/**
	 * Set during initialize and needed by actionDefaultSubscriptionChange, so that method must run
	 * only after initialize has assigned it.
	 */
	private USPSubscriptionManager subscriptionManager = null;		
	
	private TransportationWithoutRight(Context context, String compId) {
		super(context, compId);
		LOG.info(">> TransportationWithoutRight()");	
		LOG.info("++ context : [%s]", context);	
		LOG.info("++ compId : [%s]", compId);	
	}

	/**
	 * The null check is not synchronized, and the context passed on later calls is only logged.
	 */
	public static TransportationWithoutRight getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		if ( instance == null ) {
			instance = new TransportationWithoutRight(context, COMPONENT_ID);
		}
		return instance;
	}

	@Override
	public void initialize(String stId, SEManagerConnection connection)	{
		LOG.info(">> initialize()");
		LOG.info("++ stId : [%s]", stId);
		LOG.info("++ connection : [%s]", connection);
	
		// The state starts at 0 and is replaced by a negative code if setup fails.
		int nState = 0;
		this.setState(nState);
		try {
			//===================
			// Just For Debugging
			//===================
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(LibraryFeatures.isRELEASE());
			//===================
			
			if ( stId == null || stId.length() < 1 ) {
				LOG.info(">> initialize 0 - stId[" + stId + "]");
				throw new IllegalArgumentException("***** stId is invalid !!");
			}
			m_strStId = stId;
			nState = 0;
			this.setState(nState);
			m_onSEManagerConnection = connection;
			
			// The repository is fetched only when absent, so a second initialize reuses the
			// existing one.
			if ( m_oGlobalRepository == null ) m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			subscriptionManager = m_oGlobalRepository.uspSubsManagerInitialize(m_oContext); 
			
			m_oGlobalRepository.requestBindWithoutRight(this, m_strStId, connection);
			actionDefaultSubscriptionChange(this); //sbs default subscription change
		} catch ( IllegalArgumentException e ) {
			LOG.error(e);
			LOG.info(">> initialize 1 - stId[" + stId + "]");
			// A null stId reports -2, while an empty stId reports -99, the same code used for any
			// other exception. In both cases the connection is told of the disconnect with that
			// code.
			if ( stId == null ) {
				nState = -2;
			} else {
				nState = -99;
			}
			this.setState(nState);
			connection.onServiceDisconnected(this.getCompID(), nState);
		} catch ( Exception e ) {
			LOG.error(e);
			nState = -99;
			this.setState(nState);
			connection.onServiceDisconnected(this.getCompID(), nState);	
		}
	}

	/**
	 * The receiver is unregistered before the superclass finalizes, and the field is cleared so a
	 * repeated call skips unregistering.
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		if ( subscriptionReceiver != null ) m_oContext.unregisterReceiver(subscriptionReceiver);
		subscriptionReceiver = null;
		super.finalize();
	}

	@Override
	public void finalizeState(int state) {
		LOG.info(">> finalizeState()");	
		super.finalizeState(state);			
	}

	/**
	 * Both worker callbacks only log their arguments and change no state.
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);			
	}

	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
	}

	/**
	 * Returns -1 for an invalid stId, a failed readiness check, a busy worker pool, an unknown
	 * type or a failed card read. The exception is logged and never passed to the caller.
	 */
	public long getBalance(int type) {
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);
		long lBalance = -1;
		try {
			if ( m_strStId == null || m_strStId.length() < 1 ) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			this.ensureReady();
			if ( WorkerPoolExecutor.getInstance().isWorking() ) {
				throw new Exception("***** smartcard is working");
			}
			switch ( type ) {
				case TYPE_OF_TMONEY:
					// Unlike the other reads, getTmoneyBalance does not call ensureReady itself
					// and relies on the call above.
					lBalance = this.getTmoneyBalance();
					break;
				case TYPE_OF_CACHBEE:
					lBalance = this.getCashbeeBalance();
					break;
				default:
					throw new Exception("[ invalid parameter(type) ]");
			}
		} catch ( Exception e ) {
			LOG.error(e);
		}
		return lBalance;
	}	
		
	/**
	 * Refreshes m_oSmartcard from the repository on every call, so later reads use the current
	 * card object. It throws if the repository is missing, the state is not 50, or no smartcard is
	 * available.
	 */
	private void ensureReady() throws Exception {
		LOG.info(">> beforeExecute()");
		if ( m_oGlobalRepository == null ) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		if ( this.getState() != 50 ) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}		
		if ( m_oSmartcard == null ) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
	}
	
	/**
	 * Stays at -1 unless both the SELECT and the balance command report success.
	 */
	private long getTmoneyBalance() {
		LOG.info(">> getTmoneyBalance()");
		long balance = -1;
		byte[] response = null; 
		byte[] cmdReadBalanace;
		try { 
			if ( m_oSmartcard == null ) {
				throw new Exception("[ invalid SmartCard ]");
			}
			this.connectSmartcard();
			
			// AID SELECT
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			} 

			// Balance
			cmdReadBalanace = new byte[]{(byte)0x90, 0x4C, 0x00, 0x00, 0x04};
			response = m_oSmartcard.transmit(cmdReadBalanace);
			if ( m_oSmartcard.isResponseSuccess(response) ) {
				// Only the first four bytes of a successful response are converted by Util into
				// the balance; any later bytes are ignored.
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
			}
		} catch ( Exception e ) {
			LOG.error(e);
		} finally {
			// Runs even when connectSmartcard threw, so disconnect is called on a card that may
			// not have been connected.
			if ( m_oSmartcard != null ) m_oSmartcard.disconnect(); 
		}
		return balance;
	}

	private long getCashbeeBalance() {
		LOG.info(">> getCashbeeBalance()");
		long balance = -1;
		byte[] response = null; 
		byte[] cmdReadBalanace;
		try { 
			// Unlike getTmoneyBalance, this repeats the readiness check, so it also refreshes
			// m_oSmartcard a second time after getBalance has done so.
			this.ensureReady();

			if ( m_oSmartcard == null ) {
				throw new Exception("[ invalid SmartCard ]");
			}

			this.connectSmartcard();

			// AID SELECT
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			} 

			// Balance
			cmdReadBalanace = new byte[]{(byte)0x90, 0x4C, 0x00, 0x00, 0x04};
			response = m_oSmartcard.transmit(cmdReadBalanace);
			if ( m_oSmartcard.isResponseSuccess(response) ) {
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
				LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
			}
		} catch ( Exception e ) {
			LOG.error(e);
		} finally {
			if ( m_oSmartcard != null ) m_oSmartcard.disconnect(); 
		}
		return balance;
	}

	/**
	 * The record number is cast to a byte, so only its low eight bits reach the card. Any failure
	 * is logged and turns the result into null.
	 */
	public byte[] readRecordTrans(int recodeNumber) {
		LOG.info(">> readRecordTrans()");
		LOG.info("++ recodeNumber : [%s]", recodeNumber);
		byte[] response = null; 
		byte[] cmdReadTrans;
		try { 
			this.ensureReady();

			if ( m_oSmartcard == null ) {
				throw new Exception("[ invalid SmartCard ]");
			}

			this.connectSmartcard();

			// AID SELECT
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			} 

			// READ RECORD
			cmdReadTrans = new byte[]{0x00, (byte)0xb2, (byte)recodeNumber, transportRecordTag, (byte)0x34};
			// On success the raw response from transmit is returned as-is.
			response = m_oSmartcard.transmit(cmdReadTrans);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			}

		} catch ( Exception e ) {
			LOG.error(e);
			response = null;
		} finally {
			if ( m_oSmartcard != null ) m_oSmartcard.disconnect(); 
		}
		return response ;
	}
	
	/**
	 * Selects the same T-money AID as readRecordTrans. It differs only in the purse tag and the
	 * length byte of the command.
	 */
	public byte[] readRecordPurse(int recodeNumber) {
		LOG.info(">> readRecordPurse()");
		LOG.info("++ recodeNumber : [%s]", recodeNumber);
		byte[] response = null; 
		byte[] cmdReadPurse;
		try { 
			this.ensureReady();

			if ( m_oSmartcard == null ) {
				throw new Exception("[ invalid SmartCard ]");
			}

			this.connectSmartcard();

			// AID SELECT
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			} 

			// READ RECORD
			cmdReadPurse = new byte[]{0x00, (byte)0xb2, (byte)recodeNumber, purseRecordTag, (byte)0x1A};
			response = m_oSmartcard.transmit(cmdReadPurse);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			}

		} catch ( Exception e ) {
			LOG.error(e);
			response = null;
		} finally {
			if ( m_oSmartcard != null ) m_oSmartcard.disconnect(); 
		}
		return response ;
	}	
	
	/**
	 * Sends both reads in one card session under a single SELECT.
	 */
	public byte[] readRecordTransPurse(int recodeNumber) {
		LOG.info(">> readRecordTransPurse()");
		LOG.info("++ recodeNumber : [%s]", recodeNumber);
		byte[] response = null; 
		byte[] cmdReadTrans;
		byte[] cmdReadPurse;		

		try { 
			this.ensureReady();

			if ( m_oSmartcard == null ) {
				throw new Exception("[ invalid SmartCard ]");
			}

			this.connectSmartcard();

			// AID SELECT
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if ( !m_oSmartcard.isResponseSuccess(response) ) {
				throw new Exception("[ select failed ]");
			} 
			
			// READ TRANS RECORD
			cmdReadTrans = new byte[]{0x00, (byte)0xb2, (byte)recodeNumber, transportRecordTag, (byte)0x34};
			// The command arrays are overwritten with the card responses, which are then packed
			// one after the other.
			cmdReadTrans = m_oSmartcard.transmit(cmdReadTrans);
			
			// READ PURSE RECORD
			cmdReadPurse = new byte[]{0x00, (byte)0xb2, (byte)recodeNumber, purseRecordTag, (byte)0x1A};
			cmdReadPurse = m_oSmartcard.transmit(cmdReadPurse);
			
			// TRANSPORTATION & PURSE 
			int readTranslen = cmdReadTrans.length;
			int readPurselen = cmdReadPurse.length;
			
			// Output layout is [transport tag, trans length, trans bytes, purse tag, purse length,
			// purse bytes]. For example, responses of 10 and 6 bytes give 20 bytes, with the purse
			// tag at index 12, its length at 13 and the purse data starting at 14.
			response = new byte[ readTranslen + readPurselen + 4];
			response[0] = transportRecordTag;
			response[1] = (byte)readTranslen;
			System.arraycopy(cmdReadTrans, 0, response, 2, readTranslen);
			response[2 + readTranslen] = purseRecordTag;
			response[3 + readTranslen] = (byte)readPurselen;			
			System.arraycopy(cmdReadPurse, 0, response, readTranslen + 4, cmdReadPurse.length);
		} catch ( Exception e ) {
			LOG.error(e);
			response = null;
		} finally {
			if ( m_oSmartcard != null ) m_oSmartcard.disconnect(); 
		}
		return response ;
	}

	/**
	 * Callers must have set m_oSmartcard first; each public read does this through ensureReady.
	 */
	private void connectSmartcard () throws Exception {
		String availableIccid = null;
		int ch = m_oSmartcard.connect();
		// A channel number of zero or below aborts the read, and the caller's catch turns this
		// into -1 or null.
		if ( 0 >= ch ) {
			throw new Exception("[ Smartcard connection failed ]");
		}
		
		try {
			availableIccid = m_oSmartcard.getICCID();
		} catch ( Exception e ) {
			LOG.error(e);			
		}
		LOG.debug("++ availableIccid from EFfile [%s]", availableIccid);
		
		// The ICCID read from the card is preferred; the repository value is only a fallback when
		// that read fails or returns empty.
		if ( Util.isEmpty(availableIccid) ) {
			availableIccid = m_oGlobalRepository.availableIccid();
			LOG.debug("++ availableIccid from SEIOAgent[%s]", availableIccid);
		}
		

		// The channel-3 close is attempted only when connect returned channel 2 and an ICCID is
		// known.
		if ( Util.isEmpty(availableIccid) == false && 2 == ch  ) {
			//# close channel 3 for the listed card models
			String cardmodel = availableIccid.substring(6, 11);
			LOG.info("++ check ch 3 close cardmodel !! cardmodel: [%s]", cardmodel);
			if ( Arrays.asList(ch3CloseCardModels).contains(cardmodel) ) {
				byte[] CH3_CLOSE = new byte[] { (byte) 0x00, (byte) 0x70, (byte) 0x80, (byte) 0x03 };				
				m_oSmartcard.transmit(CH3_CLOSE);
				
			}
		}

	}
	
	/**
	 * Non-null only while the receiver from actionDefaultSubscriptionChange is registered;
	 * finalize and the receiver itself both set it back to null.
	 */
	BroadcastReceiver subscriptionReceiver;
	
	/**
	 * Finalizes the component when the default subscription changes away from the one active at registration.
	 */
	protected void actionDefaultSubscriptionChange(final AbstractSEM abstractSEM) {
		LOG.info(">> actionDefaultSubscriptionChange ");
		// No receiver is registered unless the multi-UICC feature is on and the subscription
		// manager's active-count check passes.
		if(!LibraryFeatures.isMultiUiccAvailableYn() || !subscriptionManager.checkActiveCnt()) {
			return;
		}
		LOG.info("++ action CompId :[%s]", abstractSEM.getCompID());
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.telephony.action.DEFAULT_SUBSCRIPTION_CHANGED"); 
		// Captured once at registration; later broadcasts are compared against this value, not
		// against the current default.
		final int defaultSubscriptionId = subscriptionManager.getDefaultSubscriptionId();

		subscriptionReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String name = intent.getAction();
				LOG.debug("++ onReceive name :[%s]", name);
				if(name.equals("android.telephony.action.DEFAULT_SUBSCRIPTION_CHANGED")) {
					if(null == m_oGlobalRepository) {
						return;
					}
					int subscriptionIndex = intent.getExtras().getInt("android.telephony.extra.SUBSCRIPTION_INDEX");
					LOG.debug("subscriptionIndex [%s], defaultSubscriptionId [%s] ", subscriptionIndex, defaultSubscriptionId);
					// For example, if 1 was captured, an index of 2 finalizes the component and an
					// index of 1 is ignored. A captured value of 0 or below never triggers
					// finalizing.
					if(defaultSubscriptionId > 0 && subscriptionIndex != defaultSubscriptionId ) {
						if(abstractSEM != null && abstractSEM.getState() == 50) {
							LOG.info("++ finalize Comp :[%s]", abstractSEM.getCompID());
							m_oContext.unregisterReceiver(subscriptionReceiver);
							subscriptionReceiver = null;
							// The receiver unregisters itself before finalizeState(-88), so it
							// fires at most once per registration.
							finalizeState(-88);
						}
					}
				}
			}
		};
		// The receiver stays registered until it fires or finalize unregisters it.
		m_oContext.registerReceiver(subscriptionReceiver, intentfilter);
	}
}
