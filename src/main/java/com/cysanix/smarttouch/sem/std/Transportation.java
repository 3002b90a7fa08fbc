/*
 * Exposes transportation-card operations on a smartcard through one lazily created component, in
 * two kinds of call. Synchronous methods (balance, single-card check, post-pay list, main-card set
 * and read) run their own checks, connect to m_oSmartcard, exchange commands directly and
 * disconnect in finally blocks, reporting failure as -1, false or null. Asynchronous request
 * methods validate input and component state, then queue a worker on the shared WorkerPoolExecutor
 * with this object as its listener. Failures before queueing are posted to m_onSEManagerConnection
 * at once, while a worker's outcome returns through onTerminateFromWorker or onDispatchFromWorker
 * and is posted on m_oHandler. Each card operation needs a non-empty m_strStId and must pass
 * checkComponentState, which refreshes m_oSmartcard from the global repository, before the card is
 * touched.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPackageNameException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeletePostPay;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestEnableAppletForTrans;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestEnableTransportation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIsTransIssued;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueTransportation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockAppletForTmoney;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockTransporatation;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetConfigDF;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestTransportationList;

import java.util.ArrayList;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * m_oSmartcard, m_oGlobalRepository, m_oHandler, m_oContext, m_strStId and m_onSEManagerConnection
 * are not declared here and come from AbstractSEM; this class reads them and reassigns
 * m_oSmartcard on every component check.
 */
public class Transportation extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/** only this module */
	public static final String COMPONENT_ID = "STD_TRP";
	
	/**
	 * Set once by getInstance and reused afterwards; the Context of that first call is the one
	 * handed to the constructor, and contexts from later calls are only logged.
	 */
	private static Transportation		sInstance							= null;
	
	// Transportation AID
	private final String cashbeePackageName = "com.ebcard.skcashbee";  			// 캐쉬비 패키지명

	/**
	 * Selected by getTmoneyBalance and isTmoneyAvailable, and sent in hex form as the aid for
	 * requestTransportationEnable with TYPE_OF_TMONEY and for requestLockTmoney.
	 */
	private static final byte[] tmoneyAid = {
		(byte)0xD4, 0x10, 0x00, 0x00, 0x03, 0x00, 0x01
	}; // 티머니
	
	/**
	 * Selected by getCashbeeBalance and isCashbeeAvailable; its hex form is the aid sent for
	 * requestTransportationEnable with TYPE_OF_CACHBEE.
	 */
	private static final byte[] cashbeeAid = {
		(byte)0xD4, 0x10, 0x00, 0x00, 0x14, 0x00, 0x01
	}; // 캐시비
	
	/**
	 * Every post-pay command starts by selecting this identifier: listing the cards, setting the
	 * main card and reading the main card.
	 */
	private static final byte[] postPayAid = {
			(byte)0xA0, 0x00, 0x00, 0x04, 0x52, 0x00, 0x01
	}; // Post Pay
	
	/**
	 * Type codes accepted by getBalance and requestTransportationEnable; any other value makes
	 * getBalance return -1 and the enable request report ERROR_INVALID_PARAM.
	 */
	public static final int TYPE_OF_TMONEY  = 1;  ///< 티머니잔액 TYPE	
	public static final int TYPE_OF_CACHBEE = 2;  ///< 캐쉬비잔액 TYPE
	
	/**
	 * Result slot for getMainPostPayTrans: cleared to null at its start, written by
	 * selectAndGetMainAid whenever a 4F tag is parsed, and returned afterwards.
	 */
	private String mainPostPayAid;
		
	
	/**
	 * Private, so getInstance is the only way to build the component, and the id it passes to
	 * AbstractSEM is always COMPONENT_ID.
	 */
	private Transportation(final Context context, final String compId) {
		super(context, compId);
		LOG.info(">> Transportation()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compId);
	}
	
	/**
	 * 인스턴스를 반환한다.
	 * @param context Context
	 * @return 해당 클래스의 singleton instance
	 */
	public static Transportation getInstance(final Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		// Lazy creation: the first caller's context builds the instance, and later calls return
		// that same instance whatever context they pass.
		if (sInstance == null) {
			sInstance = new Transportation(context, COMPONENT_ID);
		}
		return sInstance;
	}
	
	/**
	 * 리소스해제등의 작업을 처리한다.
	 * @note finalize는 gc에 의해 호출되는 메소드로 리소스해제 처리를 한다.
	 */
	@Override
	public void finalize() {
		// Only logs and delegates to AbstractSEM's finalize; nothing specific to transportation is
		// released here.
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	/**
	 * Called when a queued worker finishes. Each branch only casts resultData to String and logs
	 * it; a non-String result throws ClassCastException, which the catch logs. Either way the
	 * finally block forwards api, result and resultData to the listener, so listeners receive the
	 * worker's data as it arrived, including for API types with no branch here.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);
		
		try {
			// 교통기능 활성화
			if (APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			// 티머니 잠금
			else if (APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			// 캐시비 잠금
			else if (APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE.equals(api)) {
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			// 교통카드 발급여부 검사
			else if (APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_IS_TRANS_ISSUED");
				
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}		
			// 교통카드 발급
			else if (APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_ISSUE_TRANSPORTATION");
				
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}
			// 교통카드 잠금
			else if (APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_LOCK_TRANSPORTATION");
				
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}	
			// 교통카드 활성화
			else if (APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_ENABLE_TRANSPORTATION");
					
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}		
			// Post Pay 리스트에서 삭제
			else if (APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_DELETE_POST_PAY");
								
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}		
			// 교통 주요 파라미티를 설정한다.
			else if (APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF.equals(api)) {
				LOG.info("++ STD_TRP_REQUEST_SET_CONFIGDF");
								
				String tid = (String)resultData;
				LOG.info("++ tid : [%s]", tid);
			}					
		} catch (Exception e) {
			LOG.error(e);
			
		} finally {			
			// With no connection listener registered the worker's result is dropped after logging.
			// Posting to m_oHandler runs onResultAPI on the handler's thread rather than the
			// calling thread.
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					public void run() {
						// The result object is filled inside the posted Runnable, when it runs,
						// not when this callback arrives.
						final SEMResultData objSEMResultData = SEMResultData.getInstance();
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
	 * Forwards intermediate status from a worker; as on the terminate path, nothing beyond logging
	 * happens when no listener is set, and delivery goes through m_oHandler.
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				public void run() {
					final SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}
		
	/**
	 * 잔액조회
	 * @param type 1:TMONEY, 2:CASHBEE
	 * @return success-잔액/failure-(-1)
	 */
	public long getBalance(int type) {
		// Synchronous: the balance comes straight from the helper for the chosen type. Validation
		// failures, a busy worker pool and an unknown type are all thrown and caught below, so
		// every failure collapses to the -1 sentinel with no error code for the caller.
		LOG.info(">> getBalance()");
		LOG.info("++ type : [%s]", type);
		
		long lBalance = -1;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				// Direct card access is refused while the worker pool reports work in progress;
				// the balance helpers connect and disconnect m_oSmartcard themselves.
				throw new Exception("***** smartcard is working");
			}					
			
			switch (type) {
			case TYPE_OF_TMONEY:
				lBalance = getTmoneyBalance();
				break;

			case TYPE_OF_CACHBEE:
				lBalance = getCashbeeBalance();
				break;

			default:
				// For example, type 3 reaches here; the exception is caught below and the method
				// returns -1.
				throw new Exception("[ invalid parameter(type) ]");
			}
			
		} catch (Exception e) {
			LOG.error(e);
		}
			
		return lBalance;
	}

	/**
	 * 교통기능이 하나만 탑재되어 있는지 여부를 반환한다.
	 * @return success- true/failue-false
	 */
	public boolean  getTranitpassYn() {
		// Both availability probes run, each with its own connect and disconnect. The result is
		// true only when exactly one select succeeds: tmoney true and cashbee false gives true,
		// while both true or both false makes the comparison equal and the method return false.
		LOG.info(">> getTranitpassYn()");
		
		// Starts true so that finishing the try without an exception means success; every thrown
		// path resets it to false.
		boolean bResult = true;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// 둘 다 탑재되었거나 둘 다 없으면 실패
			if (isTmoneyAvailable() == isCashbeeAvailable()) {
				throw new Exception("[ isAvailableTMoney() == isAvailableCashbee() ]");
			}
		} catch (Exception e) {
			LOG.error(e);
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * 교통기능 활성화 요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param type 1:TMONEY, 2:CASHBEE
	 */
	public void requestTransportationEnable(int type) {
		// Asynchronous: success here only means the worker was queued, and nothing is posted; the
		// worker's outcome arrives later through onTerminateFromWorker under
		// STD_TRP_REQUEST_TRANSPORTATION_ENABLE. The type is checked first, so a bad type reports
		// ERROR_INVALID_PARAM even when stId or state are also wrong.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			// check parameter
			if (type != TYPE_OF_TMONEY && type != TYPE_OF_CACHBEE) {
				throw new IllegalArgumentException("***** invalid type");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}			
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			String aid = null ;
			
			// The type check above leaves only TYPE_OF_TMONEY or TYPE_OF_CACHBEE here, so the else
			// branch always means cashbeeAid.
			if(type == TYPE_OF_TMONEY)
				aid = BinaryUtil.toHexString(tmoneyAid);
			else
				aid = BinaryUtil.toHexString(cashbeeAid);
			
			// generateIccid() is called afresh for each request; the worker also receives the
			// smartcard, stId, the package name from the repository's app info and this object as
			// its listener. A null app info throws here and is reported as ERROR_UNKNOWN.
			WorkerToRequestEnableAppletForTrans worker = new WorkerToRequestEnableAppletForTrans(m_oContext, m_oSmartcard,
					m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
			
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
			
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			// When the worker was queued, resultCode is still SUCCESS and nothing is posted here.
			// Otherwise the catch order has mapped each specific exception type to its own code,
			// with ERROR_UNKNOWN for the rest, such as the busy-pool Exception.
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}	
	}
	
	/**
	 * 티머니 잠금요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 */
	public void requestLockTmoney() {
		// Here the component check runs inside checkCashbeeInstalled, which also rejects any host
		// application whose package is not cashbeePackageName; that rejection reports
		// ERROR_INVALID_PACKAGE.
		LOG.info(">> requestLockTmoney()");
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
					
			// TMONEY 잠금은 캐시비 앱에서만 가능
			checkCashbeeInstalled();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
					
			// The worker takes the aid as a String, so the tmoney identifier is converted to hex
			// text first.
			String aid = BinaryUtil.toHexString(tmoneyAid);
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestLockAppletForTmoney worker = new WorkerToRequestLockAppletForTmoney(m_oContext, m_oSmartcard,
					m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
			
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
			
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Looks up the package info of the application hosting this code, via
	 * m_oContext.getPackageName(), and requires its package name to equal cashbeePackageName.
	 * checkComponentState runs first, so state and permission errors take precedence over the
	 * package error.
	 */
	private void checkCashbeeInstalled() throws Exception {
		// check component
		checkComponentState();
		
		// 호출한 앱이 캐쉬비 앱인지 확인
		PackageInfo pkgInfo = m_oContext.getPackageManager().getPackageInfo(m_oContext.getPackageName(), 0);
		if (!cashbeePackageName.equals(pkgInfo.packageName)) {
			throw new STIllegarPackageNameException("***** invalid application use");
		}
	}
	
	/**
	 * Runs the component checks, then hands the per-applet permission check for aid to the global
	 * repository; any failure propagates as the repository's exception.
	 */
	private void checkAidPermission(final String aid) throws Exception {
		
		LOG.info(">> beforeExecute()");
		
		// check component
		checkComponentState();
		
		// check aid permission
		m_oGlobalRepository.checkPermissionApplets(aid);
	}
	
	/**
	 * Shared precondition for every card operation, and its order matters: a null repository fails
	 * first, then m_oSmartcard is refreshed, then the state must be 50, then the smartcard must be
	 * non-null, and finally the repository checks this component's permission. Callers depend on
	 * the distinct exception types to pick error codes.
	 */
	private void checkComponentState() throws Exception {
		
		LOG.info(">> beforeExecute()");
		
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		// Refreshed on every check, even when the state check that follows fails, so m_oSmartcard
		// holds the repository's smartcard as of the last check.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50: connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}
				
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
	/**
	 * smartcard에 저장된 티머니 잔액을 반환한다.
	 * - 동기식으로 처리한다.
	 * @return 잔액, 에러일 경우 -1
	 */
	private long getTmoneyBalance() {
		// The caller must already have passed checkComponentState, which sets m_oSmartcard.
		// Sequence: connect, select the tmoney applet with COMPONENT_ID, send the fixed read
		// command, then convert four response bytes; a select failure throws, while a rejected
		// read just leaves -1.
		LOG.info(">> getTmoneyBalance()");
		
		long balance = -1;
		byte[] response = null;
		
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}
			
			// A connect() result of zero or below counts as failure here.
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			// select
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, tmoneyAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			// read balance
			final byte[] cmdReadBalanace = {(byte)0x90, 0x4C, 0x00, 0x00, 0x04};
			response = m_oSmartcard.transmit(cmdReadBalanace);
			// A rejected read is not thrown: balance simply stays at -1.
			if (m_oSmartcard.isResponseSuccess(response)) {
				// Util.BytesToIntByBidEndian is given offset 0 and length 4, so only the first
				// four response bytes form the balance.
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
			}
			
		} catch (Exception e) {
			LOG.error(e);
			
		} finally {
			response = null;
			
			// Runs on success and failure alike, so the connection opened above is closed before
			// returning.
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return balance;
	}
		
	/**
	 * smartcard에 저장된 캐쉬비 잔액을 반환한다.
	 * - 동기식으로 처리한다.
	 * @return 잔액, 에러일떄 -1
	 */
	private long getCashbeeBalance() {
		// Same sequence as getTmoneyBalance, but it selects cashbeeAid. Keep the two in step when
		// changing the read command.
		LOG.info(">> getCashbeeBalance()");
		
		long balance = -1;
		byte[] response = null;
		
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}
			
			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}
			
			// select
			response = m_oSmartcard.cmdSELECT(COMPONENT_ID, cashbeeAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			// read balance
			final byte[] cmdReadBalanace = {(byte)0x90, 0x4C, 0x00, 0x00, 0x04};
			response = m_oSmartcard.transmit(cmdReadBalanace);
			if (m_oSmartcard.isResponseSuccess(response)) {
				balance = Util.BytesToIntByBidEndian(response, 0, 4);
				LOG.info("++ balance : [%s]", balance);
				// Unlike the tmoney helper, this one also logs the whole response in hex.
				LOG.info("++ response : [%s]", BinaryUtil.toHexString(response, 0, response.length));
			}
			
		} catch (Exception e) {
			LOG.error(e);
			
		} finally {
			response = null;
			
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}		
		return balance;
	}
	
	/**
	 * Availability means only that selecting tmoneyAid succeeds; a null card, a failed connection
	 * or a failed select all give false. This select call passes no component id, unlike the
	 * balance read.
	 */
	private boolean isTmoneyAvailable() {
		LOG.info(">> isAvailableTMoney()");
		
		// Starts true and is cleared by any exception.
		boolean bResult = true;
		byte[] response = null;
		
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select
			response = m_oSmartcard.cmdSELECT(tmoneyAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

		} catch (Exception e) {
			LOG.error(e);
			bResult = false;
			
		} finally {
			// Each probe disconnects on its own, so the two probes in getTranitpassYn use two
			// separate connections.
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return bResult;
	}
	
	/**
	 * Mirror of isTmoneyAvailable for cashbeeAid; keep the two in step, since getTranitpassYn
	 * compares their results.
	 */
	private boolean isCashbeeAvailable() {
		LOG.info(">> isAvailableCashbee()");
		
		boolean bResult = true;
		byte[] response = null;
		
		try {
			if (m_oSmartcard == null) {
				throw new Exception("[ invalid SmartCard ]");
			}

			if (m_oSmartcard.connect() <= 0) {
				throw new Exception("[ Smartcard connection failed ]");
			}

			// select
			response = m_oSmartcard.cmdSELECT(cashbeeAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}

		} catch (Exception e) {
			LOG.error(e);
			bResult = false;
			
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}
		
		return bResult;
	}
	
	/**
	 * 교통기능 발급여부 확인 요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param aid AID
	 */
	public void requestIsTransIssued(final String aid) {
		// Checks for a non-empty aid first, then stId and component state, and queues a worker
		// that gets no smartcard, only context, stId, iccid, package name and aid. There is no
		// isWorking check before queueing.
		LOG.info(">> requestIsTransIssued()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestIsTransIssued worker = new WorkerToRequestIsTransIssued(m_oContext,
					m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
			
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
			
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				// On an early failure this request's callback carries Boolean false as data, where
				// the other requests post null.
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED, resultCode, Boolean.valueOf(false));
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 교통카드 발급 요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param aid AID
	 */
	public void requestIssueTransportation(final String aid) {
		// Requires a non-empty aid; like requestIsTransIssued it does not consult isWorking before
		// queueing, and it passes an empty string as the worker argument after aid.
		LOG.info(">> requestIssueTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestIssueTransportation worker = new WorkerToRequestIssueTransportation(m_oContext, m_oSmartcard, m_strStId,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", this);
			workExecutor.execute(worker);
					
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
			
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
			
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ISSUE_TRANSPORTATION, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 교통기능 잠금요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param aid AID
	 */
	public void requestLockTransportation(final String aid) {
		// aid is handed to the worker as given, without the null or empty check that
		// requestIssueTransportation applies, and this request refuses to queue while the worker
		// pool is busy.
		LOG.info(">> requestLockTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestLockTransporatation worker = new WorkerToRequestLockTransporatation(m_oContext, m_oSmartcard,
					m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
			
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
			
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 교통카드 활성화 요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param aid AID
	 */
	public void requestEnableTransportation(final String aid) {
		// Same shape as requestLockTransportation: aid is passed on unchecked, queueing is refused
		// while the pool is busy, and the outcome returns under
		// STD_TRP_REQUEST_ENABLE_TRANSPORTATION.
		LOG.info(">> requestEnableTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}
	
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestEnableTransportation worker = new WorkerToRequestEnableTransportation(m_oContext, m_oSmartcard,
					m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
			workerExecutor.execute(worker);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
				
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
			
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
				
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
				
		} catch (STIllegarPackageNameException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PACKAGE;
				
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
				
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 발급된 교통카드 리스트 요청
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 */
	public void requestTransportationList() {
		// Takes no aid; the worker gets context, stId, iccid and package name but no smartcard.
		// App info is looked up by getCompID() here rather than COMPONENT_ID.
		// onTerminateFromWorker has no branch for this API type, so its result is forwarded to the
		// listener without being logged first.
		LOG.info(">> requestTransportationList()");
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// check component
			checkComponentState();
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestTransportationList worker = new WorkerToRequestTransportationList(m_oContext,
					m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, this);
			workerExecutor.execute(worker);
											
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
					
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
				
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
					
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
					
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * Post Pay 리스트에서 삭제
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param aid AID
	 */
	public void requestDeletePostPay(final String aid) {
		// Requires a non-empty aid, then queues a worker that does receive the smartcard; its
		// outcome comes back under STD_TRP_REQUEST_DELETE_POST_PAY.
		LOG.info(">> requestDeletePostPay()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestDeletePostPay worker = new WorkerToRequestDeletePostPay(m_oContext, m_oSmartcard, m_strStId,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", this);
			workExecutor.execute(worker);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
								
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
								
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
								
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
								
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
								
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
								
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 교통 주요 파라미티를 설정한다. 
	 * @note 호출함수 반환값대신 callback으로 결과 전달
	 * @param data ConfigDF 설정 파라미터
	 */
	public void requestSetConfigDF(final ConfigDFParamData data) {
		// A null data object is the only parameter error and reports ERROR_INVALID_PARAM. The aid
		// sent to the worker comes from data.getADFAID() and is not checked itself, and the whole
		// data object goes to the worker as well.
		LOG.info(">> requestSetConfigDF()");
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {
			// check parameter
			if (data == null) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			String aid = data.getADFAID();
			LOG.info("++ aid : [%s]", aid);
			
			// check component
			checkComponentState();
			
			// make worker
			final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
			WorkerToRequestSetConfigDF worker = new WorkerToRequestSetConfigDF(m_oContext, m_oSmartcard, m_strStId,
					generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, "", data, this);
			workExecutor.execute(worker);
			
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
								
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
								
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
								
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
								
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
								
		} catch (STIllegarAidPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
								
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF, resultCode, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}
	
	/**
	 * 복수탑재된 교통카드 리스트 요청
	 * @return 복수탑재된 교통카드 AID[] 반환. failure null 반환.
	 */
	public String[] getPostPayTransList() {
		// Synchronous read of the post-pay list: select postPayAid, send the four-byte list
		// command, resend with an explicit length when the card answers 0x6C, then walk the reply
		// as tag-length-value entries, collecting every 0x4F value as a hex AID. Returns null on
		// any failure and also when no 0x4F entry is found, never an empty array.
		LOG.info(">> getPostPayTransList()");
		// Stays null unless at least one AID is collected.
		String[] cardAids = null;
		ArrayList<String> listAID = new ArrayList<String>();
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}		
			
			// Only a negative connect() result counts as failure here, whereas the balance helpers
			// also reject zero.
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			// get postpay list
			byte[] response = m_oSmartcard.cmdSELECT(postPayAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			final byte[] command = {(byte)0x80, 0x42, 0x00, 0x01};
			// The same command with a trailing length byte, which is filled in from the card's
			// reply before the resend.
			final byte[] command2 = {(byte)0x80, 0x42, 0x00, 0x01, 0x00};
			byte[] response2 =  m_oSmartcard.transmit(command);
			// A null reply skips parsing and leaves the result null without throwing.
			if (response2 != null) {
				// 0x6C: 응답 길이를 지정해서 다시 요청
				if (response2[0] == 0x6C) {
					// The second reply byte carries the length the card asks for; it becomes the
					// last byte of command2. For example, a reply starting 6C 20 makes command2
					// end in 0x20 before it is sent.
					command2[4] = response2[1];
					int lenRes = command2[4];
					LOG.info("++ lenRes : [%s]", lenRes);
					response2 =  m_oSmartcard.transmit(command2);
				}
				
				// Checked after the optional resend, so only the final reply has to succeed.
				if (!m_oSmartcard.isResponseSuccess(response2)) {
					throw new Exception("[ read failed ]");
				}
				
				int offset			= 0;
				int lenAID			= 0;
				
				// Each entry is one tag byte, one length byte and that many value bytes; the bound
				// length-2 keeps the last two reply bytes out of the walk. Example: an 11-byte
				// reply 4F 07, seven AID bytes, then two trailing bytes reads tag 4F at 0, length
				// 7, adds the AID, moves offset to 9 and stops.
				for (offset = 0; offset < (response2.length-2);) {
					if (response2[offset++] == 0x4F) {
						lenAID = response2[offset++];
						String aid = BinaryUtil.toHexString(response2, offset, lenAID);
						LOG.info("++ aid : [%s]", aid);
						listAID.add(aid);
						offset+=lenAID;
					} else {
						// Entries with any other tag are skipped whole by their length byte.
						lenAID = response2[offset++];
						offset+=lenAID;
					}				
				}
				
				if (listAID.size() > 0) {
					cardAids = listAID.toArray(new String[listAID.size()]);
				}	
			}
			
	
		} catch (Exception e) {
			LOG.error(e);
			cardAids = null;
			
		} finally {
			// The disconnect happens only if no worker is running at this moment.
			if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking()) {
				m_oSmartcard.disconnect();
			}
		}		
		
		return cardAids;
	}
	
	/**
	 * 복수탑재된 교통카드중 대표카드 설정한다.
	 * @param aid - 대표카드로 지정할 교통카드 Applet ID
	 * @return success-true/failure-false
	 */
	public boolean setPostPayTransportation(String aid) {
		// Selects postPayAid, then sends one command whose data is the AID given as hex text,
		// making it the main card. Returns true only when the card accepts that command; any
		// exception, including one from parsing aid, returns false.
		boolean result = false;
		LOG.info(">> setPostPayTransportation()");
		LOG.info("++ aid : [%s]", aid);
		
		byte[] response = null;
		
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}	
			
			// connect
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			// select POST PAY
			response = m_oSmartcard.cmdSELECT(postPayAid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			
			// set main
			byte[] bAid = BinaryUtil.parseHexString(aid);
			int aidLen = bAid.length;
			int i;
			// Command layout: four fixed header bytes, one length byte, then the AID bytes. A
			// 7-byte AID gives a 12-byte command with command[4] = 7 and the AID in command[5] to
			// command[11].
			byte[] command = new byte[5+aidLen];
			command[0] = (byte)0x80;
			command[1] = (byte)0x48;
			command[2] = (byte)0x00;
			command[3] = (byte)0x00;
			// The (byte) cast keeps only the low eight bits, so the length byte matches the AID
			// only for AIDs up to 255 bytes.
			command[4] = (byte)aidLen;
			for (i=0;i<aidLen;i++) {
				command[5+i] = bAid[i];
			}
			byte[] response2 = m_oSmartcard.transmit(command);
			if (!m_oSmartcard.isResponseSuccess(response2)) {
				throw new Exception("[ read failed ]");
			}
			
			// Set only after the card accepts the command; every earlier throw leaves it false.
			result = true;
					
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking()) {
				m_oSmartcard.disconnect();
			}
		}		
		
		return result;
	}
	
	/**
	 * 복수탑재된 교통카드중 대표카드를 Applet ID 반환한다.
	 * @return success-[Applet ID]/failure-null
	 */
	public String getMainPostPayTrans() {
		// Reads the main card by selecting postPayAid and parsing the reply in
		// selectAndGetMainAid, which stores the 4F value in mainPostPayAid. The boolean that
		// helper returns is not used; the field is. Returns null on any failure or when no 4F tag
		// is present.
		LOG.info(">> getMainPostPayTrans()");
		
		// Cleared first so a value left by an earlier call cannot be returned.
		mainPostPayAid = null;
			
		try {
			// check parameter
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// check component
			checkComponentState();
			
			// check app instance is working
			if (WorkerPoolExecutor.getInstance().isWorking()) {
				throw new Exception("***** smartcard is working");
			}	
			
			// connect
			if (m_oSmartcard.connect() < 0) {
				throw new Exception("[ smartCard.connect() failed ]");
			}
			
			// select POST PAY and read main AID
			selectAndGetMainAid(postPayAid);
						
		} catch (Exception e) {
			LOG.error(e);
			mainPostPayAid = null;
		} finally {
			// selectAndGetMainAid already disconnects in its own finally; this second disconnect
			// runs only when no worker is busy.
			if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking()) {
				m_oSmartcard.disconnect();
			}
		}		
		
		return mainPostPayAid;
	}
	
	/**
	 * Reads the BER-TLV at offset: one or two tag bytes, then the length, which follows an 0x81
	 * byte when it is long. A constructed tag's body is its inner tags.
	 */
	private TagInfo getTagInfo(byte[] data, int offset) {
		// A first byte whose low five bits are all set marks a two-byte tag, provided a second
		// byte exists. Example: for 5F 24 03 followed by three value bytes, tagGbn is 2, bit 0x20
		// is clear so hasTag is false, len is 3 and the body is the three value bytes. For BF 0C,
		// bit 0x20 is set, so hasTag is true.
		int tagGbn = ((data[offset] & 0x1F) == 0x1F && offset + 1 < data.length) ? 2 : 1;
		String tagStr = BinaryUtil.toHexString(data, offset, tagGbn);
		boolean hasTag = (data[offset] & 0x20) != 0;
		int lenOffset = offset + tagGbn;
		// An 0x81 prefix moves the length to the next byte; skipLen records this so the caller
		// steps over the extra byte.
		boolean skipLen = lenOffset < data.length && (data[lenOffset] & 0xFF) == 0x81;
		if (skipLen) lenOffset++;
		int len = lenOffset < data.length ? data[lenOffset] & 0xFF : 0;
		// The body is clamped to the bytes actually present, so a declared length running past the
		// end gives a shorter body, while len keeps the declared value the caller uses to advance.
		int bodyLen = Math.max(0, Math.min(len, data.length - lenOffset - 1));
		byte[] body = new byte[bodyLen];
		System.arraycopy(data, lenOffset + 1, body, 0, bodyLen);
		return new TagInfo(tagStr, body, hasTag, tagGbn, len, skipLen);
	}

	/**
	 * 지정한 AID를 select하고 응답의 태그를 읽어 대표카드 AID를 저장한다.
	 * @param aid select할 AID
	 * @return 대표카드 AID 태그(4F)를 찾으면 true
	 */
	private boolean selectAndGetMainAid(byte[] aid) {
		// The caller must have connected the smartcard. This selects aid, walks the reply tag by
		// tag, logs the recognised tags and, for 4F, stores the body's hex in mainPostPayAid and
		// sets ret; the card is disconnected in the finally block.
		LOG.info(">> cmdSELECTandGetMain()");
		LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));
		
		boolean ret = false;
		try {
			byte[] response = m_oSmartcard.cmdSELECT(aid);
			if (!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[ select failed ]");
			}
			// The walk covers the whole reply buffer, trailing bytes included.
			int totalLen = response.length;
			int offset = 0;
			
			while (totalLen > offset) {
				TagInfo ti = getTagInfo(response, offset);
				String tag = ti.getTagStr();
				String data = null;
				
				if (tag == null) {
					break;
				}
				
				if (tag.equals("84")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] DF Name : " + data);
				}
				else if (tag.equals("50")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] PayType : " + data);
				}
				else if (tag.equals("47")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 지원항목 : " + data);
				}
				else if (tag.equals("43")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] ID Center : " + data);
				}
				else if (tag.equals("11")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 잔액조회 명령 : " + data);
				}
				else if (tag.equals("4F")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 교통호환 ADF AID : " + data);
					// Overwritten on each 4F, so when several are present the last one parsed is
					// kept.
					mainPostPayAid = data;
					ret = true;
				}
				else if (tag.equals("9F10")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 부가정보파일 : " + data);
				}
				else if (tag.equals("45")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 카드 소지자 정보 : " + data);
				}
				else if (tag.equals("5F24")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 유효기간 : " + data);
				}
				else if (tag.equals("12")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 카드일련번호 : " + data);
				}
				else if (tag.equals("13")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 카드관리번호 : " + data);
				}
				else if (tag.equals("bF0C")) {
					data = BinaryUtil.toHexString(ti.getBody());
					LOG.info("["+tag+"] 카드사업자 임의정보 : " + data);
				}
				
				// Next Tag
				if (ti.getHasTag()) {
					// Constructed tags advance past tag and length only, so the next pass reads
					// their inner tags; primitive tags also skip their value. Example: 5F 24 03 at
					// offset 0 moves to 6, while BF 0C 10 at offset 0 moves to 3, the first inner
					// tag.
					offset += ti.getTagGbn()+1;
				}
				else {
					offset += ti.getTagGbn()+ti.getLen()+1;
				}
				
				// Adds the extra byte of an 0x81 length prefix. Example: 4F 81 07 with seven value
				// bytes at offset 0 moves to 1+7+1 = 9, then 10 here, just past the entry.
				if (ti.getSkipLen()) {
					offset += 1;
				}
			}		
									
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null) {
				m_oSmartcard.disconnect();
			}
		}		
		
		// True once any 4F tag was parsed, even if a later step threw; false when the select
		// failed or no 4F appeared.
		return ret;
	}
}
