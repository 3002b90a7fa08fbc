/*
 * Manages credit-card payment records on a smart card for one component, both through direct
 * synchronous card commands and through background workers. Each synchronous method
 * (getCreditCards, getMainCard, setMainCard) checks the stored id, calls ensureReady, refuses to
 * run while the shared WorkerPoolExecutor is busy, connects, selects ppseAid and exchanges APDUs.
 * Each of them disconnects in finally unless a worker is running. getCreditCards fills shared
 * fields in a fixed order: readPaymentSysStatus sizes cardAids and loads paymentSysStatus, then
 * readCardByIndex fills cardAids slot by slot. The request methods hand work to pooled workers and
 * return at once; workers report back through onDispatchFromWorker and onTerminateFromWorker,
 * which forward to the connection listener on m_oHandler, while setup failures are posted to the
 * same listener from each method's finally block.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestBlockingApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestCreditCardList;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueMobileCard;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestSetPPSE;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Registers itself as the listener of every worker it starts, so worker progress and results come
 * back through the two onXxxFromWorker callbacks below.
 */
public class Credit extends AbstractSEM implements AbstractWorker.OnWorkerListener {
  public static final String COMPONENT_ID = "STD_CRD";

  private static Credit instance = null;

  /**
   * Selected before every synchronous card exchange in this class; getMainCard also reads the main
   * card straight from the response to this select.
   */
  private static final byte[] ppseAid = { 0x32, 0x50, 0x41, 0x59, 0x2E, 0x53, //
      0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31 };
  /**
   * Bounds the status table, the scan loops in getCreditCards and readPaymentSysStatus, and the
   * record limit checked by isAvailableRecord.
   */
  private static final int maxCardCount = 10;

  /**
   * readCardByIndex skips a slot whose value byte equals BYTE_PAYMENT_SYS_NOEXIST, and records the
   * slot's AID as the main card when it equals BYTE_PAYMENT_SYS_MASTER.
   */
  public static final byte BYTE_PAYMENT_SYS_NOEXIST = 0x00;// 결재 시스템에
                                                           // 등록되지 않음
  public static final byte BYTE_PAYMENT_SYS_EXIST = 0x0F;// 결재 시스템에
                                                         // 등록됨(NotMain)
  public static final byte BYTE_PAYMENT_SYS_MASTER = (byte) 0xFF;// 결재
  // 시스템에
  // 등록됨(Main)
  public static final byte BYTE_TAG_FCI_TEMPLATE = (byte) 0xA5;

  // 변수, 상수
  private byte[][] paymentSysStatus = new byte[maxCardCount][2]; // 결재
                                                                 // 시스템에서
                                                                 // 읽어온
                                                                 // 정보를
                                                                 // 보관
                                                                 // 0:index,
                                                                 // 1:value
  private int cardCount = 0; // 결재시스템에서 읽어온 카드갯수
  /**
   * Sized by readPaymentSysStatus to the counted cards and filled in order by readCardByIndex;
   * this is the array getCreditCards returns.
   */
  private String[] cardAids = null; // 카드 aid 보관
  private String mainCardAid = null; // 대표카드 aid 보관
  /**
   * Next free slot in cardAids; it only advances when an AID is actually stored, so stored AIDs
   * stay packed from index 0.
   */
  private int cardIndex = 0; // 실제 카드 aid에 입력할 index 값

  /**
   * <pre>
   * IMP : 생성자
   * </pre>
   * 
   * @param context
   * @param compId
   */
  private Credit(Context context, String compId) {
    super(context, compId);
    LOG.info(">> Credit()");
    LOG.info("++ context : [%s]", context);
    LOG.info("++ compId : [%s]", compId);
  }

  /**
   * Creates the single instance on the first call only; the context passed on later calls is
   * logged but never stored.
   */
  public static Credit getInstance(Context context) {
    LOG.info(">> getInstance()");
    LOG.info("++ context : [%s]", context);

    if (Credit.instance == null) {
      Credit.instance = new Credit(context, COMPONENT_ID);
    }

    return Credit.instance;
  }

  /**
   * <pre>
   * IMP : Garvage Collect에 걸린 경우에 대한 처리. Component에서 할 내용 없음.
   * </pre>
   */
  @Override
  public void finalize() {
    LOG.info(">> finalize()");
    super.finalize();
  }

  /**
   * Returns the hex AIDs read from the card, or null when the id is invalid, the component is not
   * ready, a worker is busy, the connect fails, the select returns null or any step throws. The
   * three fields are reset first so nothing from an earlier scan leaks into this one; as a side
   * effect mainCardAid holds the main card found during this scan.
   */
  public String[] getCreditCards() {
    LOG.info(">> getCreditCards()");

    cardAids = null;
    mainCardAid = null;
    cardIndex = 0;

    byte[] response = null;
    try {
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      ensureReady();

      // Workers are given the same smartcard object, so direct commands are refused while any
      // pooled worker is running.
      if (WorkerPoolExecutor.getInstance().isWorking() == true) {
        throw new Exception("***** smartcard is working");
      }

      if (m_oSmartcard.connect() < 0) {
        throw new Exception("[ smartCard.connect() failed ]");
      }

      // Only a null select response stops the scan; the status bytes of the select are not
      // inspected here.
      response = m_oSmartcard.cmdSELECT(ppseAid);
      if (response != null) {
        readPaymentSysStatus();
        // All ten slots are visited; empty slots are skipped inside readCardByIndex, not here.
        for (int i = 0; i < maxCardCount; i++) {
          readCardByIndex(paymentSysStatus[i]);
        }
      }

    } catch (Exception e) {
      LOG.error(e);
      // A failure partway through the scan discards the partly filled array, so the caller gets
      // null rather than a partial list.
      cardAids = null;
      cardIndex = 0;
    } finally {
      // The card is disconnected on every path, including after a failed connect, but not while a
      // worker holds it.
      if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking())
        m_oSmartcard.disconnect();
    }

    return cardAids;
  }

  /**
   * Reads the main card AID from the select response itself instead of scanning the status table;
   * returns null on any failure or when the response is too short to hold it.
   */
  public String getMainCard() {
    LOG.info(">> getMainCard()");
    mainCardAid = null;

    try {
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      ensureReady();

      if (WorkerPoolExecutor.getInstance().isWorking() == true) {
        throw new Exception("***** smartcard is working");
      }

      if (m_oSmartcard.connect() < 0) {
        throw new Exception("[ smartCard.connect() failed ]");
      }
      selectAndReadMainCard(ppseAid);

    } catch (Exception e) {
      LOG.error(e);
      mainCardAid = null;
    } finally {
      if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking())
        m_oSmartcard.disconnect();
    }

    return mainCardAid;
  }

  /**
   * Parses the hex aid into bytes and writes it to the card with one command; returns true only if
   * every step passes and transmitSetMainCard returns 0, since any exception, including an invalid
   * argument, flips the result to false.
   */
  public boolean setMainCard(String aid) {
    LOG.info(">> setMainCard()");
    LOG.info("++ aid : [%s]", aid);

    boolean bResult = true;

    try {
      if (aid == null || aid.length() < 1)
        throw new IllegalArgumentException("***** aid is invalid !!");
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      ensureReady();

      if (WorkerPoolExecutor.getInstance().isWorking() == true) {
        throw new Exception("***** smartcard is working");
      }

      if (m_oSmartcard.connect() < 0) {
        throw new Exception("[ smartCard.connect() failed ]");
      }

      // The select response is not checked, so a failed select only shows up through the status
      // returned by the write that follows.
      m_oSmartcard.cmdSELECT(ppseAid);

      int ret = transmitSetMainCard(BinaryUtil.parseHexString(aid));
      if (ret != 0) {
        throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
      }

    } catch (Exception e) {
      LOG.error(e);
      bResult = false;
    } finally {
      if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking())
        m_oSmartcard.disconnect();
    }
    return bResult;
  }

  /**
   * <pre>
   * IMP : ISIM에 저장할 카드가 남아 있는지 확인 합니다
   * </pre>
   * 
   * @return 카드를 더 저장할 수 있으면 true
   */
  public boolean isAvailableRecord() {
    LOG.info(">> isAvailableRecord()");

    // Runs a full card scan through getCreditCards, so it has the same busy and connection
    // requirements. A null result from any failure counts as room available; with ten AIDs read
    // the length is 10, which is not below maxCardCount, so the method returns false.
    String[] cards = getCreditCards();
    if (cards == null)
      return true;
    if (cards.length < maxCardCount)
      return true;

    return false;
  }

  /**
   * Validates input, checks readiness and starts an issue worker without touching the card itself;
   * the outcome reaches the listener later through onTerminateFromWorker.
   */
  public void requestIssueMCard(final String aid, final String appletVersion) {
    LOG.info(">> requestIssueMCard()");
    LOG.info("++ aid : [%s]", aid);
    LOG.info("++ appletVersion : [%s]", appletVersion);

    // Stays SUCCESS only when execute is reached without an exception; in that case nothing is
    // posted here and the worker alone reports the result.
    APIResultCode resultCode = APIResultCode.SUCCESS;

    try {
      if (aid == null || aid.length() < 1)
        throw new IllegalArgumentException("***** aid is invalid !!");
      if (appletVersion == null || appletVersion.length() < 1)
        throw new IllegalArgumentException("***** aid is invalid !!");
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      ensureReady();

      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

      WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
      // A null app info from getAppInfo makes the getPkgName call throw, which is reported as
      // ERROR_UNKNOWN by the generic catch.
      WorkerToRequestIssueMobileCard worker = new WorkerToRequestIssueMobileCard(m_oContext,
          m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid,
          appletVersion, this);
      workExecutor.execute(worker);

    } catch (IllegalArgumentException oIllegarNullException) {
      LOG.error(oIllegarNullException);
      resultCode = APIResultCode.ERROR_INVALID_PARAM;
    } catch (STIllegarStIdException oIllegarStIdException) {
      LOG.error(oIllegarStIdException);
      resultCode = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException oIllegarStateException) {
      LOG.error(oIllegarStateException);
      resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException oIllegarSmartCardException) {
      LOG.error(oIllegarSmartCardException);
      resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException oCompPermissionException) {
      LOG.error(oCompPermissionException);
      resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (STIllegarAidPermissionException oAidPermissionException) {
      LOG.error(oAidPermissionException);
      resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
    } catch (Exception e) {
      LOG.error(e);
      resultCode = APIResultCode.ERROR_UNKNOWN;
    } finally {
      // The error result is posted through m_oHandler, the same path worker results take, and is
      // dropped when no listener is registered.
      if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
        final SEMResultData objSEMResultData = SEMResultData.getInstance(
            APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD, resultCode, null);
        m_oHandler.post(new Runnable() {
          public void run() {
            m_onSEManagerConnection.onResultAPI(objSEMResultData);
          }
        });
      }
    }
  }

  /**
   * Same flow as requestIssueMCard with the blocking worker; errors carry
   * MGR_APPLET_REQUEST_BLOCKING_APPLET, the type onTerminateFromWorker also matches for this
   * request.
   */
  public void requestBlockingApplet(final String aid, final String appletVersion) {
    LOG.info(">> requestBlockingApplet()");
    LOG.info("++ aid : [%s]", aid);
    LOG.info("++ appletVersion : [%s]", appletVersion);

    APIResultCode resultCode = APIResultCode.SUCCESS;

    try {
      if (aid == null || aid.length() < 1)
        throw new IllegalArgumentException("***** aid is invalid !!");
      if (appletVersion == null || appletVersion.length() < 1)
        throw new IllegalArgumentException("***** aid is invalid !!");
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      ensureReady();
      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

      WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
      WorkerToRequestBlockingApplet worker = new WorkerToRequestBlockingApplet(m_oContext,
          m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid,
          appletVersion, this);
      workExecutor.execute(worker);

    } catch (IllegalArgumentException oIllegarNullException) {
      LOG.error(oIllegarNullException);
      resultCode = APIResultCode.ERROR_INVALID_PARAM;
    } catch (STIllegarStIdException oIllegarStIdException) {
      LOG.error(oIllegarStIdException);
      resultCode = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException oIllegarStateException) {
      LOG.error(oIllegarStateException);
      resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException oIllegarSmartCardException) {
      LOG.error(oIllegarSmartCardException);
      resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException oCompPermissionException) {
      LOG.error(oCompPermissionException);
      resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (STIllegarAidPermissionException oAidPermissionException) {
      LOG.error(oAidPermissionException);
      resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
    } catch (Exception e) {
      LOG.error(e);
      resultCode = APIResultCode.ERROR_UNKNOWN;
    } finally {
      if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
        final SEMResultData objSEMResultData = SEMResultData.getInstance(
            APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET, resultCode, null);
        m_oHandler.post(new Runnable() {
          public void run() {
            m_onSEManagerConnection.onResultAPI(objSEMResultData);
          }
        });
      }
    }
  }

  /**
   * Only aid is validated here; appletVersion is passed to the worker unchecked and may be null or
   * empty.
   */
  public void requestSetPPSE(final String aid, final String appletVersion) {
    LOG.info(">> requestSetPPSE()");
    LOG.info("++ aid : [%s]", aid);
    LOG.info("++ appletVersion : [%s]", appletVersion);

    APIResultCode resultCode = APIResultCode.SUCCESS;

    try {
      if (aid == null || aid.length() < 1)
        throw new IllegalArgumentException("***** aid is invalid !!");
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      ensureReady();
      SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

      WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
      WorkerToRequestSetPPSE worker = new WorkerToRequestSetPPSE(m_oContext, m_oSmartcard,
          m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
      workExecutor.execute(worker);

    } catch (IllegalArgumentException oIllegarNullException) {
      LOG.error(oIllegarNullException);
      resultCode = APIResultCode.ERROR_INVALID_PARAM;
    } catch (STIllegarStIdException oIllegarStIdException) {
      LOG.error(oIllegarStIdException);
      resultCode = APIResultCode.ERROR_INVALID_STID;
    } catch (STIllegarStateException oIllegarStateException) {
      LOG.error(oIllegarStateException);
      resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
    } catch (STIllegarSmartCardException oIllegarSmartCardException) {
      LOG.error(oIllegarSmartCardException);
      resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
    } catch (STIllegarCompPermissionException oCompPermissionException) {
      LOG.error(oCompPermissionException);
      resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
    } catch (STIllegarAidPermissionException oAidPermissionException) {
      LOG.error(oAidPermissionException);
      resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
    } catch (Exception e) {
      LOG.error(e);
      resultCode = APIResultCode.ERROR_UNKNOWN;
    } finally {
      if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
        final SEMResultData objSEMResultData = SEMResultData.getInstance(
            APITypeCode.STD_CRD_REQUEST_SET_PPSE, resultCode, null);
        m_oHandler.post(new Runnable() {
          public void run() {
            m_onSEManagerConnection.onResultAPI(objSEMResultData);
          }
        });
      }
    }
  }

  /**
   * Starts a list worker that is given neither an aid nor the smartcard. Because there are no
   * IllegalArgumentException or aid-permission catches, those exceptions fall through to
   * ERROR_UNKNOWN.
   */
  public void getCreditCardList() {
    LOG.info(">> getCreditCardList()");

    APIResultCode resultCode = APIResultCode.SUCCESS;

    try {
      if (m_strStId == null || m_strStId.length() < 1)
        throw new STIllegarStIdException("***** invalid stId");

      // Global과 Component State를 확인한다.
      ensureReady();
      // App info is looked up by getCompID() here, while the other request methods use
      // COMPONENT_ID directly.
      final SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(getCompID());

      WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
      WorkerToRequestCreditCardList worker = new WorkerToRequestCreditCardList(m_oContext,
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
        final SEMResultData objSEMResultData = SEMResultData.getInstance(
            APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST, resultCode, null);
        m_oHandler.post(new Runnable() {
          public void run() {
            m_onSEManagerConnection.onResultAPI(objSEMResultData);
          }
        });
      }
    }
  }

  @Override
  public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
    LOG.info(">> onDispatchFromWorker()");
    LOG.info("++ api : [%s]", api);
    LOG.info("++ status : [%s]", status);
    LOG.info("++ message : [%s]", message);

    if (m_onSEManagerConnection != null) {
      m_oHandler.post(new Runnable() {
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

  @Override
  public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
    LOG.info(">> onTerminateFromWorker()");
    LOG.info("++ api : [%s]", api);
    LOG.info("++ result : [%s]", result);
    LOG.info("++ resultData : [%s]", resultData);

    try {
      if (APITypeCode.STD_CRD_REQUEST_ISSUE_MOBILE_CARD.equals(api)) {
        String tid = (String) resultData;
        LOG.info("++ tid : [%s]", tid);
      } else if (APITypeCode.MGR_APPLET_REQUEST_BLOCKING_APPLET.equals(api)) {
        String tid = (String) resultData;
        LOG.info("++ tid : [%s]", tid);
      } else if (APITypeCode.STD_CRD_REQUEST_SET_PPSE.equals(api)) {
        String tid = (String) resultData;
        LOG.info("++ tid : [%s]", tid);
      } else if (APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST.equals(api)) {
        Object tid = resultData;
        LOG.info("++ tid : [%s]", tid);
      }
    } catch (Exception e) {
      LOG.error(e);
    } finally {
      if (m_onSEManagerConnection != null) {
        m_oHandler.post(new Runnable() {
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

  private void checkAppletPermission(String aid) throws Exception {
    LOG.info(">> beforeExecute()");
    // Check Global & Component State
    ensureReady();
    // Check Applet Permission
    m_oGlobalRepository.checkPermissionApplets(aid);
  }

  private void ensureReady() throws Exception {
    // Checks run in a fixed order: repository present, smartcard refreshed from the repository,
    // state, smartcard present, then component permission. The first failing check decides which
    // exception, and so which result code, the caller reports.
    LOG.info(">> beforeExecute()");

    if (m_oGlobalRepository == null) {
      throw new STIllegarStateException("***** component state is not connected !!");
    } else {
      // Smartcard를 가져온다. 요청을 받은 시점에 Smartcard가 없을 수도 있기 때문에 Check함.
      m_oSmartcard = m_oGlobalRepository.getISmartcard();
    }
    // 50 : connected 상태
    if (getState() != 50) {
      throw new STIllegarStateException("***** component state is not connected !!");
    }
    if (m_oSmartcard == null) {
      throw new STIllegarSmartCardException("***** smartcard is not available !!");
    }
    // Runs last, so a permission failure is reported only after state and smartcard have passed;
    // any exception it throws goes to the caller's catch blocks.
    m_oGlobalRepository.checkPermissionComponents(this.getCompID());
  }

  /**
   * ISIM title에서 대표카드를 읽어온다
   */
  private boolean selectAndReadMainCard(byte[] aid) {
    // Requires a response longer than 27 bytes; the value length is taken from offset 26. For
    // example, response[26] = 8 turns bytes 27 to 34 into a 16-character hex mainCardAid.
    LOG.info(">> cmdSELECTandGetMain()");
    LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

    boolean ret = false;

    byte[] response = m_oSmartcard.cmdSELECT(aid);
    if (response.length > 27) {
      /*
       * Response Offset 27 은 title value의 위치, 길이는 Offset 26 에 있다
       */
      mainCardAid = BinaryUtil.toHexString(response, 27, response[26]);

      ret = true;
    } else {
      mainCardAid = null;
    }

    return ret;
  }

  /**
   * 결제시스템 상태를 읽어 들이는 함수
   */
  private boolean readPaymentSysStatus() {
    // Reads the ten two-byte slot entries in one exchange; on a failed status word it changes
    // nothing and returns false, leaving cardAids as it was.
    LOG.info(">> cmdGETDATAforPaymentSysStatus()");

    boolean ret = false;

    // The last byte asks for 0x14 = 20 bytes of data, two bytes for each of the ten slots.
    byte[] cmdGetData = { 0x00, (byte) 0xCA, 0x01, 0x00, 0x14 };
    byte[] response = m_oSmartcard.transmit(cmdGetData);

    if (m_oSmartcard.isResponseSuccess(response)) {
      cardCount = 0;
      for (int i = 0; i < maxCardCount; i++) {
        // Counts only the value byte of each slot (offset 1, 3, 5 and so on). For example, value
        // bytes FF, 0F, 00 and seven more 00 give cardCount 2, so cardAids gets two entries.
        int idx = 1 + 2 * i;
        if ((response[idx] == BYTE_PAYMENT_SYS_EXIST)
            || (response[idx] == BYTE_PAYMENT_SYS_MASTER)) {
          cardCount++;
        }
      }

      LOG.info("++ mCardCount : [%s]", cardCount);
      LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]",
          Util.byteArrayToHexString(response));

      // 카드 갯수만큼 string 배열
      cardAids = new String[cardCount];

      // 결제상태 값들을 paymentSysStatus에 저장
      for (int j = 0; j < maxCardCount; j++) {
        // Slot j takes its index byte from offset 2j and its value byte from 2j+1; slot 3, for
        // example, reads bytes 6 and 7.
        int idx = j * 2;
        paymentSysStatus[j][0] = response[idx];
        paymentSysStatus[j][1] = response[idx + 1];
      }

      ret = true;
    }

    return ret;
  }

  /**
   * 결제시스템에서 CardAid를 읽어 들이는 함수 : Index를 이용한다.
   */
  private boolean readCardByIndex(final byte[] status) {
    // Fetches one slot's AID by placing the slot's index byte in the command. A 6C reply triggers
    // one retry with the length the card reports, and an A5 reply is parsed directly. It returns
    // false only for an empty slot, a null reply or a failed retry.
    LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
    LOG.info("++ status : [%s]", Util.byteArrayToHexString(status));

    boolean ret = false;

    if (status[1] == BYTE_PAYMENT_SYS_NOEXIST) {
      return false;
    }

    // Captured before any increment so both parse branches write the same slot; cardIndex advances
    // only after an AID is stored.
    int aidIndex = cardIndex;

    byte[] cmdGetDataFirst = { 0x00, (byte) 0xCA, 0x01, 0x00, 0x00 };
    byte[] cmdGetDataSecond = { 0x00, (byte) 0xCA, 0x01, 0x00, 0x00 };

    // index 값만 변경하면 된다.
    cmdGetDataFirst[3] = status[0];
    // Both commands carry the slot index in byte 3; only the last byte differs once the card
    // reports a length.
    cmdGetDataSecond[3] = status[0];

    byte[] response = m_oSmartcard.transmit(cmdGetDataFirst);
    if (response != null) {
      // 6C XX : 길이 오류, 응답의 길이(XX)로 다시 요청한다
      if (response[0] == 0x6C) {
        // The card's reported length becomes the retry's expected length, and the status word is
        // then read right after that many data bytes. For example, 6C 1A gives lenRes 26, so the
        // status bytes sit at offsets 26 and 27.
        cmdGetDataSecond[4] = response[1];
        int lenRes = cmdGetDataSecond[4] & 0xFF;
        LOG.info("++ lenRes : [%s]", lenRes);

        response = m_oSmartcard.transmit(cmdGetDataSecond);
        if (response != null) {
          if ((response[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0])
              && (response[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1])) {
            // The AID length is read from offset 8 and the AID from offset 9; a length of 7 turns
            // bytes 9 to 15 into 14 hex characters.
            int lenAID = response[8];
            LOG.info("++ lenAID : [%s]", lenAID);
            LOG.info("++ aidIndex : [%s]", aidIndex);

            cardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
            LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");

            // A slot marked master also becomes mainCardAid, so getCreditCards yields the main
            // card without a separate call.
            if (status[1] == BYTE_PAYMENT_SYS_MASTER) {
              mainCardAid = cardAids[aidIndex];
              LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
            }

            cardIndex++;
            ret = true;
          } else {
            LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n"
                + BinaryUtil.toHexString(response, 0, response.length));
          }
        }
      }
      // A5 : FCI template
      else if (response[0] == BYTE_TAG_FCI_TEMPLATE) {
        // Same layout as the retried reply: length at offset 8, AID from offset 9, with no status
        // word check on this path.
        int lenAID = response[8];
        LOG.info("++ lenAID : [%s]", lenAID);
        LOG.info("++ aidIndex : [%s]", aidIndex);

        cardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
        LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");

        if (status[1] == BYTE_PAYMENT_SYS_MASTER) {
          mainCardAid = cardAids[aidIndex];
          LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
        }

        cardIndex++;
        ret = true;
      } else {
        // Any other first reply is logged and reported as true, but no slot is filled and
        // cardIndex does not move.
        LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n"
            + BinaryUtil.toHexString(response, 0, response.length));
        ret = true;
      }
    }

    return ret;
  }

  /**
   * 선택한 APPLET의 카드 AID를 대표카드로 설정
   */
  private int transmitSetMainCard(byte[] aid) {
    // Builds a write command of five header bytes followed by the AID, sends it, and returns 0 for
    // the success status word or -8 otherwise. A 16-character hex aid parses to 8 bytes and gives
    // a 13-byte command whose byte 4 is 8.
    LOG.info(">> cmdPUTDATAforSetMainCard()");
    LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

    // Starts at -8, so a null response or any status word not matched below also returns -8; every
    // failure looks the same to setMainCard.
    int ret = -8;
    int aidLen = aid.length;

    byte[] cmdPutData = new byte[5 + aidLen];

    cmdPutData[0] = 0x00;
    cmdPutData[1] = (byte) 0xDA;
    cmdPutData[2] = 0x00;
    cmdPutData[3] = 0x00;
    // The cast keeps only the low 8 bits of the length, so lengths above 255 do not fit in this
    // byte.
    cmdPutData[4] = (byte) aidLen;
    for (int i = 0; i < aidLen; i++) {
      cmdPutData[5 + i] = aid[i];
    }

    byte[] response = m_oSmartcard.transmit(cmdPutData);
    if (response != null) {
      LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(response));

      // The status word is compared at offsets 0 and 1, so a success is recognised only when the
      // response carries no data ahead of it.
      if (response[0] == AbstractSmartcard.RESULT_SUCCESS[0] && response[1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
        ret = 0;
      } else if (response[0] == AbstractSmartcard.ERROR_LENGTH[0]
          && response[1] == AbstractSmartcard.ERROR_LENGTH[1]) {
        ret = -8;
      } else if (response[0] == AbstractSmartcard.ERROR_P1P2[0] && response[1] == AbstractSmartcard.ERROR_P1P2[1]) {
        ret = -8;
      } else if (response[0] == AbstractSmartcard.ERROR_NOT_FOUND_AID[0]
          && response[1] == AbstractSmartcard.ERROR_NOT_FOUND_AID[1]) {
        ret = -8;
      }
    }

    return ret;
  }
}
