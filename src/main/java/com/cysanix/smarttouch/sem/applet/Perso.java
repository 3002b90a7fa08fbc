/*
 * Exposes applet personalization as a lazily created singleton component: querying the first perso
 * status, issuing an applet, deleting an applet and posting the second perso result. Each request
 * validates its arguments and the inherited m_strStId, then checks component readiness and
 * permissions. It then queues a worker on the shared WorkerPoolExecutor and passes itself as that
 * worker's OnWorkerListener. Any failure before queueing becomes an APIResultCode that is posted
 * through m_oHandler to m_onSEManagerConnection. A successful call reports nothing immediately;
 * later results reach the same listener through onDispatchFromWorker and onTerminateFromWorker,
 * which repackage them as SEMDispatchData or SEMResultData.
 */
package com.cysanix.smarttouch.sem.applet;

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
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetFirstPersoStatus;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToPostSecondPersoResult;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeleteApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueApplet;

import kr.co.cymetor.utils.LOG;

public class Perso extends AbstractSEM implements AbstractWorker.OnWorkerListener{

    /**
     * Used three ways: as the compId passed to the superclass, as the key for getAppInfo, and as
     * the component argument given to every worker.
     */
    public static final String COMPONENT_ID = "APPLET_PERSO";

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static Perso instance = null;

    private Perso(Context context, String compId) {
        super(context, compId);
        LOG.info(">> Perso()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", compId);
    }

    /**
     * Only the first call's context is kept. For example, a first call with context A builds the
     * instance around A, and a later call with context B still returns that same instance holding
     * A.
     */
    public static Perso getInstance(Context context){
        LOG.info(">> getInstance()");
        LOG.info("++ context : [%s]");

        if(null == instance){
            instance = new Perso(context, COMPONENT_ID);
        }

        return instance;
    }

    @Override
    public void finalize () {
        LOG.info(">> finalize()");
        super.finalize();
    }

    @Override
    public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {

        LOG.info(">> onTerminateFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ result : [%s]", result);
        LOG.info("++ resultData : [%s]", resultData);


        try{


            if(APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN.equals(api)){

                String installableYn = (String)resultData;
                LOG.info("++ installableYn : [%s]", installableYn);

            }else if(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS.equals(api)){

                String status = (String)resultData;
                LOG.info("++ bResult : [%s]", status);

            }else if(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET.equals(api)){

                String tid = (String)resultData;
                LOG.info("++ tid : [%s]", tid);

            }else if(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET.equals(api)){

                String tid = (String)resultData;
                LOG.info("++ tid : [%s]", tid);

            }else if(APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT.equals(api)){

                String status = (String)resultData;
                LOG.info("++ status : [%s]", status);

            }
        }catch(Exception e){
            LOG.error(e);
        }finally{
            // Posting to m_oHandler runs the listener callback on the handler's thread rather than
            // on the worker's thread. When no listener is registered, the result is dropped.
            if(null != m_onSEManagerConnection){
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

    @Override
    public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
        LOG.info(">> onDispatchFromWorker()");
        LOG.info("++ api : [%s]", api);
        LOG.info("++ status : [%s]", status);
        LOG.info("++ message : [%s]", message);

        if(null != m_onSEManagerConnection){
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
     * Unlike the other three requests, this calls checkComponentReady directly, so no per-AID
     * checkPermissionApplets check is made. It also gives no smartcard to its worker.
     */
    public void getFirstPersoStatus(String aid) {

        LOG.info(">> getFirstPersoStatus()");
        LOG.info("++ aid : [%s]", aid);

        // resultCode stays SUCCESS only if the worker was queued. The finally block uses that to
        // decide whether to post an immediate error.
        APIResultCode resultCode = APIResultCode.SUCCESS;

        try{
            // A null or empty aid is rejected before the stId check. If both are bad, the caller
            // sees ERROR_INVALID_PARAM, not ERROR_INVALID_STID.
            if(null == aid || 1 > aid.length()){
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(null == m_strStId || 1 > m_strStId.length()){
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkComponentReady();

            // If no app info is stored under COMPONENT_ID, appInfo.getPkgName() throws
            // NullPointerException. The generic catch then reports ERROR_UNKNOWN.
            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
            WorkerToGetFirstPersoStatus task = new WorkerToGetFirstPersoStatus(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID,aid,this);
            workerExecutor.execute(task);

        }catch (IllegalArgumentException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
        }catch (STIllegarStIdException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
        }catch(STIllegarStateException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }catch(STIllegarSmartCardException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }catch(STIllegarCompPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }catch(STIllegarAidPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }catch (Exception e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }finally{
            // An error result is posted only when queueing failed and a listener exists. This
            // method passes false as the data, where the other three pass null.
            if(! APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null){
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS, resultCode, false);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Both arguments must be non-empty. An empty appletVersion is reported as ERROR_INVALID_PARAM,
     * just like an empty aid.
     */
    public void requestIssueApplet(String aid, String appletVersion) {

        LOG.info(">> requestIssueApplet()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try{
            if(null == aid || 1 > aid.length()){
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(null == appletVersion || 1 > appletVersion.length()){
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(null == m_strStId || 1 > m_strStId.length()){
                throw new STIllegarStIdException("***** invalid stId");
            }

            // This check must run before the worker is built. Through checkComponentReady it
            // refreshes m_oSmartcard, which is the smartcard handed to the worker.
            checkAppletPermission(aid);

            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
            // The worker receives the smartcard, stId, an iccid from generateIccid(), the package
            // name, the component id, the aid and the version. This is the only one of these calls
            // that carries appletVersion besides requestDeleteApplet.
            WorkerToRequestIssueApplet task = new WorkerToRequestIssueApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this);
            workExecutor.execute(task);

        }catch (IllegalArgumentException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
        }catch (STIllegarStIdException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
        }catch(STIllegarStateException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }catch(STIllegarSmartCardException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }catch(STIllegarCompPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }catch(STIllegarAidPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }catch (Exception e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }finally{
            if(! APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null){
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET, resultCode, null);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Follows the same checks and error mapping as requestIssueApplet but queues
     * WorkerToRequestDeleteApplet. Its errors are reported under
     * APPLET_PERSO_REQUEST_DELETE_APPLET.
     */
    public void requestDeleteApplet(String aid, String appletVersion) {

        LOG.info(">> requestDeleteApplet()");
        LOG.info("++ aid : [%s]", aid);
        LOG.info("++ appletVersion : [%s]", appletVersion);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try{
            if(null == aid || 1 > aid.length()){
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(null == appletVersion || 1 > appletVersion.length()){
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(null == m_strStId || 1 > m_strStId.length()){
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkAppletPermission(aid);

            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();
            // The smartcard refreshed by checkAppletPermission is passed to the worker here as
            // well.
            WorkerToRequestDeleteApplet task = new WorkerToRequestDeleteApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion ,this);
            workerExecutor.execute(task);

        }catch (IllegalArgumentException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
        }catch (STIllegarStIdException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
        }catch(STIllegarStateException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }catch(STIllegarSmartCardException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }catch(STIllegarCompPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }catch(STIllegarAidPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }catch (Exception e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }finally{
            if(! APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null){
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET, resultCode, null);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Applies the per-AID permission check like issue and delete. Like getFirstPersoStatus,
     * though, it passes no smartcard to its worker.
     */
    public void postSecondPersoResult(String aid) {

        LOG.info(">> postSecondPersoResult()");
        LOG.info("++ aid : [%s]", aid);

        APIResultCode resultCode = APIResultCode.SUCCESS;

        try{
            if(null == aid || 1 > aid.length()){
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if(null == m_strStId || 1 > m_strStId.length()){
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkAppletPermission(aid);

            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

            WorkerPoolExecutor workExecutor = WorkerPoolExecutor.getInstance();
            WorkerToPostSecondPersoResult task = new WorkerToPostSecondPersoResult(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, this);
            workExecutor.execute(task);

        }catch (IllegalArgumentException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
        }catch (STIllegarStIdException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
        }catch(STIllegarStateException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        }catch(STIllegarSmartCardException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        }catch(STIllegarCompPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        }catch(STIllegarAidPermissionException e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_AID_PERMISSION_FAIL;
        }catch (Exception e){
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        }finally{
            if(! APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null){
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT, resultCode, null);
                m_oHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Runs the component checks first and the AID permission second. Every exception propagates
     * unchanged, so the caller's catch chain picks the result code.
     */
    private void checkAppletPermission(String aid) throws Exception{
        LOG.info(">> beforeExecute()");

        checkComponentReady();

        m_oGlobalRepository.checkPermissionApplets(aid);
    }

    /**
     * The check order fixes which error is reported. A null repository gives a state error, a
     * state other than 50 gives a state error even when no smartcard exists, and the smartcard
     * error is reached only in state 50. Example: state 50 with no smartcard gives
     * ERROR_INVALID_SMARTCARD, while state 40 with no smartcard gives
     * ERROR_INVALID_COMPONENT_STATE.
     */
    private void checkComponentReady()  throws Exception{
        LOG.info(">> beforeExecute()");

        if(null == m_oGlobalRepository){
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        // m_oSmartcard is overwritten before the state check, so it is replaced even when the
        // check below then throws.
        m_oSmartcard = m_oGlobalRepository.getISmartcard();

        // 50: connected state
        if(50 != getState()){
            throw new STIllegarStateException("***** component state is not connected !!");
        }else if(null == m_oSmartcard){
            throw new STIllegarSmartCardException("***** smartcard is not available !!");
        }

        // Component permission is checked last, so it is reached only once the component is
        // connected and a smartcard is present.
        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
}
