package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import java.util.Arrays;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Standard SE 내 결제 시스템(신용카드) 목록 조회 및 메인 카드 조회/설정을 제공하는 SEM 컴포넌트이다. <br>
 */
public class MoblieCredit extends AbstractSEM implements AbstractWorker.OnWorkerListener {

    public static final String COMPONENT_ID = "STD_MCD";
    private static MoblieCredit instance = null;
    private static final byte[] selectAid = { 0x32, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31 };

    private String mainCardAid; // 단말 메인 카드 탐색 시 반환되는 AID
    private String[] cardAids; // SE내 카드 리스트를 반환하는 AID 배열
    /**
     * Each row holds [slot number, status], filled from the GET DATA status response.
     */
    private byte[][] cardStatuses = new byte[MAX_CARD_SLOTS][2]; // readPaymentSysStatus()에서 채우는 카드 상태값
    private int cardCount;
    private static final int MAX_CARD_SLOTS = 10;

    public static final byte BYTE_PAYMENT_SYS_NOEXIST = 0x00; // 카드가 존재하지 않을 때
    public static final byte BYTE_PAYMENT_SYS_EXIST = 0x0F; // 카드가 존재하지만 메인 가드가 아닐 때
    public static final byte BYTE_PAYMENT_SYS_MASTER = (byte) 0xFF;
    public static final byte BYTE_TAG_FCI_TEMPLATE = (byte) 0xA5; // ISO 7816 COMMAND Tag - FCI

    /*****
     * @fn MoblieCredit(Context context, String id)
     * @brief 생성자
     * @param Context
     *            context
     * @param String
     *            id
     */
    private MoblieCredit(Context context, String id) {

        super(context, id);

        LOG.info(">> MoblieCredit()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", id);
    }

    /*****
     * @fn getInstance(Context context)
     * @brief 외부에서 참조 가능한 인스턴스를 반환한다.
     * @param Context
     *            context
     */
    public static MoblieCredit getInstance(Context context) {

        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]", context);

        // Only the first call creates the instance, so the context from later calls is not used.
        if (instance == null)
            instance = new MoblieCredit(context, COMPONENT_ID);

        return instance;
    }

    /*****
     * @fn finalize()
     * @brief 객체 소멸 시에 처리 (required)
     */
    @Override
    public void finalize() {

        LOG.info(">> finalize()");

        super.finalize();
    }

    /*****
     * @fn onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData)
     * @brief 종료된 작업에 대한 결과 처리 구현부
     * @param APITypeCode
     *            api
     * @param APIResultCode
     *            result
     * @param Object
     *            resultData
     */
    @Override
    public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {

        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ result : [%s]", result);
        LOG.info("++ resultData : [%s]", resultData);

        // With no listener registered, worker results are dropped.
        if (m_onSEManagerConnection == null)
            return;

        // Posting through m_oHandler delivers the callback on the handler's thread rather than the
        // worker's.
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

    /*****
     * @fn onDispatchFromWorker(APITypeCode api, String status, String message)
     * @brief 작업 진행 상태에 대한 결과 처리 구현부
     * @param APITypeCode
     *            api
     * @param String
     *            status
     * @param String
     *            message
     */
    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {

        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        if (m_onSEManagerConnection == null)
            return;

        m_oHandler.post(new Runnable() {
            public void run() {

                SEMDispatchData objSEMDispatchData = SEMDispatchData.getInstance();
                objSEMDispatchData.setType(api);
                objSEMDispatchData.setStatus(status);
                objSEMDispatchData.setMessage(message);

                m_onSEManagerConnection.onDispatchAPI(objSEMDispatchData);
            }
        });
    }

    /*****
     * @fn getCreditCards()
     * @brief 단말이 보유한 credit card 목록 (aid) 반환
     * @return String[] card (AID List) // card[0~9, index]
     */
    public String[] getCreditCards() {

        LOG.info(">> getCreditCards()");

        String[] card = null;
        // The fields are cleared first so that any failure leaves no card list from an earlier
        // call.
        cardAids = null;
        mainCardAid = null;
        byte[] response;

        try {

            if (m_strStId == null || m_strStId.length() < 1)
                throw new STIllegarStIdException("***** invalid stId");

            // 사전정책
            prepareSmartcard();

            // No commands are sent while the worker pool is using the smartcard.
            if (WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");

            if (this.m_oSmartcard.connect() < 0)
                throw new Exception("[ smartCard.connect() failed ]");

            response = m_oSmartcard.cmdSELECT(selectAid);
            if (response != null) {

                // This call allocates cardAids and fills cardStatuses, so it must run before the
                // per-slot loop.
                readPaymentSysStatus(); // status에 대한 검증

                for (int idx = 0; idx < MAX_CARD_SLOTS; idx++) {
                    readPaymentSysByIndex(cardStatuses[idx]);
                }
                // Slots whose read fails leave null entries at the end of the returned array.
                card = cardAids;
            }

        } catch (Exception e) {

            LOG.error(e);

            card = null;
            cardAids = null;
        } finally {

            // Disconnect runs on every path, including validation failures that happen before
            // connect, but not while a worker holds the card.
            if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking())
                m_oSmartcard.disconnect();
        }

        return card;
    }

    /*****
     * @fn getMainCard()
     * @brief 메인 온라인 결제 카드 조회
     * @return String mainCardAid;
     */
    public String getMainCard() {

        LOG.info(">> getMainCard()");

        mainCardAid = null;

        try {

            if (m_strStId == null || m_strStId.length() < 1)
                throw new STIllegarStIdException("***** invalid stId");

            // 사전정책
            prepareSmartcard();

            if (WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");

            if (this.m_oSmartcard.connect() < 0)
                throw new Exception("[ smartCard.connect() failed ]");

            selectAndReadMainCard(selectAid);

        } catch (Exception e) {

            LOG.error(e);

            mainCardAid = null;
        } finally {

            if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking())
                m_oSmartcard.disconnect();
        }

        return mainCardAid;
    }

    /*****
     * @fn setMainCard(String aid)
     * @param String
     *            aid
     * @brief 메인 온라인 결제 카드 설정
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

            // 사전정책
            prepareSmartcard();

            if (WorkerPoolExecutor.getInstance().isWorking())
                throw new Exception("***** smartcard is working");

            if (this.m_oSmartcard.connect() < 0)
                throw new Exception("[ smartCard.connect() failed ]");

            // The SELECT response is not checked here. Only the PUT DATA status decides the
            // result.
            m_oSmartcard.cmdSELECT(selectAid);

            // The aid argument is a hex string, so 14 hex characters become a 7-byte AID.
            int ret = setMainCardAid(BinaryUtil.parseHexString(aid));

            if (ret != 0) {
                throw new Exception("[ CreditcardManager::setMainCard : FALSE!!!! ]");
            }

        } catch (Exception e) {

            LOG.error(e);

            bResult = false;

        } finally {

            if (m_oSmartcard != null && !WorkerPoolExecutor.getInstance().isWorking())
                this.m_oSmartcard.disconnect();
        }

        return bResult;
    }

    /*****
     * @fn checkAppletPermission(String applet)
     * @brief 이통사의 applet 접근권한 체크 (전달받은 applet에 대한 접근권한 조회)
     * @param applet
     *            - 이통사의 applet
     */
    private void checkAppletPermission(String applet) throws Exception {

        LOG.info(">> beforeExecute()");

        prepareSmartcard();
        m_oGlobalRepository.checkPermissionApplets(applet);
    }

    /*****
     * @fn prepareSmartcard()
     * @brief - 컴포넌트 정책(연결상태), smartcard 유효성 체크
     */
    private void prepareSmartcard() throws Exception {

        LOG.info(">> beforeExecute()");

        if (m_oGlobalRepository == null) {

            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // The smartcard is fetched before the state check, so m_oSmartcard is updated even when
        // the check below throws.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        // 50 : 연결 상태
        if (getState() != 50) {

            throw new STIllegarStateException("***** component state is not connected !!");
        }

        if (m_oSmartcard == null) {
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }

        // The component permission is checked only after the repository, state and smartcard
        // checks pass.
        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }

    private boolean selectAndReadMainCard(byte[] aid) {

        LOG.info(">> cmdSELECTandGetMain()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

        boolean ret = false;
        byte[] response = m_oSmartcard.cmdSELECT(aid);

        // Offset 26 holds the main card AID length and the AID starts at offset 27, so more than
        // 27 bytes are needed. For example, response[26] = 0x07 gives 7 bytes from offset 27,
        // which is 14 hex characters. A null response throws here, and getMainCard's catch turns
        // that into a null result.
        if (response.length > 27) {
            // offset 26 : 메인 카드 AID 길이, offset 27~ : 메인 카드 AID
            mainCardAid = BinaryUtil.toHexString(response, 27, response[26]);
            ret = true;
        } else {
            mainCardAid = null;
        }
        return ret;
    }

    /**
     * Standard SE 내 카드 상태값 조회 함수 <br>
     * 카드 목록 조회 시에 사용한다. (Standard SE 사업자)
     * 
     * @return for (int i = 0; i < 10; i++) <br>
     *         { <br>
     *         aidCardIndex[i]= tmp[i*2] // 기본 페이먼트 시스템 ( 0x00:device , 0x01~09 : application ) <br>
     *         aidCardIndex[i]= tmp[i*2 + 1] // 메인 지갑 정보 ( 0x0FF:메인지갑, 0x00:미사용 ) <br>
     *         }
     */
    private boolean readPaymentSysStatus() {

        LOG.info(">> cmdGETDATAforPaymentSysStatus()");

        boolean ret = false;
        // Le 0x14 asks for 20 bytes, which is two bytes for each of the 10 slots.
        byte[] cmdGetData = { 0x00, (byte) 0xCA, 0x01, 0x00, 0x14 };

        byte[] response = m_oSmartcard.transmit(cmdGetData);

        if (m_oSmartcard.isResponseSuccess(response)) {

            cardCount = 0;
            for (int idx = 0; idx < MAX_CARD_SLOTS; idx++) {
                // A slot counts only when its second byte is EXIST or MASTER. Any other value,
                // including NOEXIST, leaves it out of cardAids.
                if (response[idx * 2 + 1] == BYTE_PAYMENT_SYS_EXIST || response[idx * 2 + 1] == BYTE_PAYMENT_SYS_MASTER) {

                    cardCount++;
                }
            }
            LOG.info("++ mCardCount : [%s]", cardCount);

            LOG.info("++ cmdGETDATAforPaymentSysStatus : [%s]", Util.byteArrayToHexString(response));
            // cardAids is sized to the number of existing slots. readPaymentSysByIndex stores each
            // AID in its next free entry.
            cardAids = new String[cardCount];
            for (int idx = 0; idx < MAX_CARD_SLOTS; idx++) {

                // Each pair is stored as [slot number, status] so getCreditCards can walk every
                // slot after this call.
                cardStatuses[idx][0] = response[idx * 2 + 0];
                cardStatuses[idx][1] = response[idx * 2 + 1];
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Standard SE 내 카드 정보(Aid, Meta Data) 조회 함수 <br>
     * 주어진 Aid와 Payment System 상태값 및 메인 결제여부 파악 <br>
     * 
     * @param byte[] aidCardIndex
     * @return boolean
     */
    private boolean readPaymentSysByIndex(byte aidCardIndex[]) {

        LOG.info(">> cmdGETDATAforPaymentSysByIndex()");
        LOG.info("++ status : [%s]", Util.byteArrayToHexString(aidCardIndex));

        boolean ret = false;

        // Empty slots send no command and leave their cardAids entry untouched.
        if (aidCardIndex[1] == BYTE_PAYMENT_SYS_NOEXIST) {
            return false;
        }

        // The next free entry, so cardAids fills from 0 with no gaps whatever the slot numbers.
        int aidIndex = Arrays.asList(cardAids).indexOf(null);

        // Both commands start with Le 0 and P2 set to the slot number. The first one draws out the
        // 6C reply, and the second carries the corrected length.
        byte[] cmdGetData1 = { 0x00, (byte) 0xCA, 0x01, 0x00, 0x00 };
        byte[] cmdGetData2 = { 0x00, (byte) 0xCA, 0x01, 0x00, 0x00 };

        cmdGetData1[3] = aidCardIndex[0];
        cmdGetData2[3] = aidCardIndex[0];

        byte[] response = m_oSmartcard.transmit(cmdGetData1);
        if (response != null) {

            // 0x6C means the Le was wrong, and the second byte carries the exact length. The
            // command is resent with that Le, so the status word follows the data at lenRes and
            // lenRes + 1. For example, Le 0x20 puts the data in bytes 0 to 31 and the status word
            // in bytes 32 and 33.
            if (response[0] == 0x6C) {
                // 0x6C : 올바른 Le 값으로 재전송
                cmdGetData2[4] = response[1];
                int lenRes = cmdGetData2[4] & 0xFF;
                LOG.info("++ lenRes : [%s]", lenRes);
                response = m_oSmartcard.transmit(cmdGetData2);

                if (response != null) {

                    if (response[lenRes] == AbstractSmartcard.RESULT_SUCCESS[0]
                            && response[lenRes + 1] == AbstractSmartcard.RESULT_SUCCESS[1]) {

                        // Inside the returned data, offset 8 holds the AID length and the AID
                        // starts at offset 9. For example, 0x08 yields 16 hex characters.
                        int lenAID = response[8];
                        LOG.info("++ lenAID : [%s]", lenAID);
                        LOG.info("++ aidIndex : [%s]", aidIndex);

                        cardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
                        LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");
                        // A MASTER slot also sets mainCardAid, so listing the cards records the
                        // main card at the same time.
                        if (aidCardIndex[1] == MoblieCredit.BYTE_PAYMENT_SYS_MASTER) {
                            mainCardAid = cardAids[aidIndex];
                            LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
                        }
                        ret = true;
                    } else {
                        LOG.info("++ cmdGETDATAforPaymentSysByIndex-2\n" + BinaryUtil.toHexString(response, 0, response.length));
                    }
                }
            } else if (response[0] == BYTE_TAG_FCI_TEMPLATE) {

                int lenAID = response[8];
                LOG.info("++ lenAID : [%s]", lenAID);
                LOG.info("++ aidIndex : [%s]", aidIndex);

                cardAids[aidIndex] = BinaryUtil.toHexString(response, 9, lenAID);
                LOG.info("++ mCardAids[" + aidIndex + "] SUCCESS!!");
                if (aidCardIndex[1] == MoblieCredit.BYTE_PAYMENT_SYS_MASTER) {
                    mainCardAid = cardAids[aidIndex];
                    LOG.info("++ mCardAids[" + aidIndex + "] is MAINCARD!!");
                }
                ret = true;
            } else {
                LOG.info("++ cmdGETDATAforPaymentSysByIndex-1\n" + BinaryUtil.toHexString(response, 0, response.length));
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Standard SE 내 메인지갑(Main Credit) 설정 함수
     * 
     * @param byte[] aid
     * @return int
     */
    private int setMainCardAid(byte[] aid) {

        LOG.info(">> cmdPUTDATAforSetMainCard()");
        LOG.info("++ aid : [%s]", Util.byteArrayToHexString(aid));

        // The result starts at -8, so a null response or an unlisted status word also returns -8.
        // Only a success status word returns 0.
        int ret = -8;
        int aidLen = aid.length;

        // The AID length is sent as the one-byte Lc, so the AID must be at most 255 bytes. For
        // example, a 7-byte AID gives a 12-byte command: 00 DA 00 00 07 followed by the AID.
        byte cmdPutData[] = new byte[0x05 + aidLen];

        // PUT DATA 명령: 헤더 뒤에 AID를 붙인다
        cmdPutData[0x00] = 0x00;
        cmdPutData[0x01] = (byte) 0xDA;
        cmdPutData[0x02] = 0x00;
        cmdPutData[0x03] = 0x00;
        cmdPutData[0x04] = (byte) aidLen;
        for (int i = 0; i < aidLen; i++) {
            cmdPutData[0x05 + i] = aid[i];
        }
        byte[] response = m_oSmartcard.transmit(cmdPutData);

        if (response != null) {

            LOG.info("++ cmdPUTDATAforSetMainCard : [%s]", Util.byteArrayToHexString(response));
            if (response[0] == AbstractSmartcard.RESULT_SUCCESS[0] && response[1] == AbstractSmartcard.RESULT_SUCCESS[1]) {
                ret = 0;
            } else if (response[0] == AbstractSmartcard.ERROR_LENGTH[0] && response[1] == AbstractSmartcard.ERROR_LENGTH[1]) {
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
