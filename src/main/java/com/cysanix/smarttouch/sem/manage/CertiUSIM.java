/*
 * Reads card identifiers synchronously on the caller's thread. getIccid and getImsi each connect
 * to the smart card, send a fixed APDU sequence, check every response and turn the response bytes
 * into a digit string. Both refuse to run while WorkerPoolExecutor reports work in progress, and
 * they disconnect only when it does not. getImsi runs checkComponentReady first, which loads
 * m_oSmartcard from the repository; getIccid uses whatever m_oSmartcard already holds and falls
 * back to the repository's availableIccid() on any failure. Worker callbacks are forwarded to
 * m_onSEManagerConnection through m_oHandler.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STUSIMInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class CertiUSIM extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	public static final String COMPONENT_ID = "MGR_CERTI_USIM";
	private static CertiUSIM instance = null;
	
	private CertiUSIM(Context context, String compId) {
		super(context, compId);
		LOG.info(">> CertiUSIM()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}
	
	public static CertiUSIM getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		if(instance == null) instance = new CertiUSIM(context, COMPONENT_ID);
		return instance;
	}
	
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * For the ICCID and IMSI types the data is cast to STUSIMInfo and dumped to the log. A failed
	 * cast or null data is only logged, and the finally block still forwards the original result
	 * to the listener on the handler.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {		
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		try {
			if(APITypeCode.MGR_CERTI_USIM_GET_ICCID.equals(api)) {
				STUSIMInfo usimInfo = (STUSIMInfo)resultData;
				usimInfo.dump(usimInfo);
			} else if(APITypeCode.MGR_CERTI_USIM_GET_IMSI.equals(api)) {
				STUSIMInfo usimInfo = (STUSIMInfo)resultData;
				usimInfo.dump(usimInfo);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if(m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
					SEMResultData objSEMResultData = SEMResultData.getInstance();
					objSEMResultData.setType(api);
					objSEMResultData.setResultCode(result);
					objSEMResultData.setData(resultData);
					m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * Forwards worker progress as an SEMDispatchData on the handler; it is dropped when no
	 * listener is set.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		if(m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
				    dispatch.setType(api);
				    dispatch.setStatus(status);
				    dispatch.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}
	
	
	/**
	 * iccid정보 가져오기
	 */
	public String getIccid() {
		LOG.info(">> getIccid()");
		
		// Stays null until the conversion finishes, so any exception before that leaves it null
		// and triggers the fallback in finally.
		String strIccid = null;
		
		try {		 
			byte[] baRPDU = null;
			byte[] baICCID = null;
			
			// Card access is refused while a worker holds the card; this exception skips both the
			// exchange and the disconnect.
			if(WorkerPoolExecutor.getInstance().isWorking()) throw new Exception("***** smartcard is working");
			// A connect() result of zero or less counts as failure. A null m_oSmartcard throws
			// NullPointerException here, which is caught like any failure, so the fallback value
			// is still returned.
			if(m_oSmartcard.connect() <= 0) throw new Exception("[connect] failed");
			baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00A4000C022FE2"));	
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			if(m_oSmartcard.isResponseSuccess(baRPDU) == false) throw new Exception("***** File select failed");
			baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00B000000A"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			if(m_oSmartcard.isResponseSuccess(baRPDU) == false) throw new Exception("***** ICCID read faild");
			// Drops the two trailing status-word bytes, keeping only the data.
			baICCID = new byte[baRPDU.length - 2];
			System.arraycopy(baRPDU, 0, baICCID, 0, baICCID.length);

			// Swaps the two hex characters of every byte. For example, "1032F4" splits into "10",
			// "32", "F4" and becomes "01", "23", "4F", giving "01234F".
			String tmpIccid = BinaryUtil.toHexString(baICCID);
			int nByteCount = tmpIccid.length() / 2;
			String[][] tempHexString = new String[nByteCount][2];
			int nCount = 0;
			for(int i = 0; i < nByteCount; i++) {
				for(int j = 0; j < 2; j++) {
					tempHexString[i][j] = String.format("%c", tmpIccid.charAt(nCount));
					nCount++;
				}
			}
			strIccid = "";
			for(int i = 0; i < nByteCount; i++) {
				for (int j = 1; j >= 0; j--) {
					strIccid += tempHexString[i][j];
				}
			}

			LOG.info("++ tmpIccid : [%s]", tmpIccid);
		} catch(Exception e) {
			LOG.error(e);
		} finally {
			// The card is disconnected on every exit but while a worker holds it. When nothing was
			// read, the value from the repository's availableIccid() is returned instead.
			if(m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking()) m_oSmartcard.disconnect();
			if(strIccid == null || strIccid.length() < 1) {
				LOG.info("++ finally strIccid : [%s]", strIccid);
				strIccid = m_oGlobalRepository.availableIccid();
			}
		}
		LOG.info("-- return iccid : [%s]", strIccid);
		return strIccid;
	}
	
	/**
	 * imsi값 가져오기
	 */
	public String getImsi() {
		LOG.info(">> getImsi()");
		String strImsi = null;
		try {
			// A missing stId or an unready component ends the call with null here, since getImsi
			// applies no fallback.
			if(m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkComponentReady();
			
			if(WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// Only a negative connect() result is treated as failure here.
			if(m_oSmartcard.connect() < 0) throw new Exception("[ smartCard.connect() failed ]");
				byte[] baRPDU = null;
				byte[] baIMSI = null;
				// select application
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00A4040C10A0000000871002FFFFFFFF89040300FF"));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(m_oSmartcard.isResponseSuccess(baRPDU) == false) throw new Exception("***** File select failed");
				//IMSI APDU
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00A4090C026F07"));
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(m_oSmartcard.isResponseSuccess(baRPDU) == false) throw new Exception("***** File select failed");
				
				baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00B0000009")); 
				LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
				if(m_oSmartcard.isResponseSuccess(baRPDU) == false) throw new Exception("***** IMSI read faild");
				
				// Keeps the data bytes and drops the two trailing status bytes.
				baIMSI = new byte[baRPDU.length - 2];
				System.arraycopy(baRPDU, 0, baIMSI, 0, baIMSI.length);
				String tmpImsi = BinaryUtil.toHexString(baIMSI);
				LOG.info("++ tmpImsi :[%s]", tmpImsi);
				
				int nByteCount = tmpImsi.length() / 2;
				String[][] tempHexString = new String[nByteCount][2];
				int nCount = 0;
				for(int i = 0; i < nByteCount; i++) {
					for(int j = 0; j < 2; j++) {
						tempHexString[i][j] = String.format("%c", tmpImsi.charAt(nCount));
						nCount++;
					}
				}
				// Starts at byte index 1, so byte 0 is left out. At index 1, j is forced to 0, so
				// only that byte's first hex character is taken; each later byte contributes its
				// two characters swapped. For example, "ABCDEF" yields "C" then "FE", giving
				// "CFE".
				strImsi = "";
				for(int i = 1; i < nByteCount; i++) {
					for (int j = 1; j >= 0; j--) {
						if(i == 1){
							j = 0;
						}
						strImsi += tempHexString[i][j];
					}
				}
				
				LOG.info("++ strImsi : [%s]", strImsi);
		} catch (Exception e) {
			LOG.error(e);
		} finally {	
			// The card is disconnected on every exit path, whether the read succeeded or failed,
			// but not while a worker holds it.
			if(m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking()) {
				m_oSmartcard.disconnect();
			}
		}
		// Null after any failure, so callers must handle a null result.
		return strImsi;
	}

	/**
	 * Same checks in the same order as Applet's checkComponentReady. It replaces m_oSmartcard with
	 * the repository's card before getImsi uses it.
	 */
	private void checkComponentReady() throws Exception {
		LOG.info(">> beforeExecute()");
		if(m_oGlobalRepository == null) throw new STIllegarStateException("***** component state is not connected !!");
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50: connected state
		if(getState() != 50) throw new STIllegarStateException("***** component state is not connected !!");
		if(m_oSmartcard == null) throw new STIllegarSmartCardException("***** smartcard is not available !!");
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
}
