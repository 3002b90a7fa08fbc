/*
 * Gives callers direct, synchronous access to the smartcard through a lazily created singleton:
 * reading the channel, reading the ATR, connecting, disconnecting and sending APDUs. Every
 * operation first runs checkComponentReady, which refreshes m_oSmartcard from the repository. Any
 * exception, including a failed check, is turned into a return value of -1. getATR and transmit
 * also refuse to run while the shared WorkerPoolExecutor reports work in progress, and they copy
 * the card's response into a buffer the caller supplies, returning the number of bytes copied.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import kr.co.cymetor.utils.LOG;

public class SEIO extends AbstractSEM{

    public static final String COMPONENT_ID = "APPLET_SEIO";

    private static SEIO instance = null;

    private SEIO(Context context, String compId) {
        super(context, compId);
        LOG.info(">> SEIO()");
        LOG.info("++ context : [%s]", context);
        LOG.info("++ compId : [%s]", compId);
    }

    /**
     * Same lazy singleton as in Perso: only the first context is kept.
     */
    public static SEIO getInstance(Context context){

        if(null == instance){
            instance = new SEIO(context, COMPONENT_ID);
        }

        return instance;
    }

    @Override
    public void finalize () {
        LOG.info(">> finalize()");

        // Only disconnects if an earlier checkComponentReady call stored a smartcard.
        if(null != m_oSmartcard){
            m_oSmartcard.disconnect();
        }

        super.finalize();
    }

    /**
     * A return of -1 can mean the component is not ready or that the card itself reported -1. The
     * two cases look the same to the caller.
     */
    public int getChannel(){

        int nChannel = -1;

        try{

            checkComponentReady();

            nChannel = m_oSmartcard.getChannel();

        }catch (Exception e){
            LOG.error(e);
            nChannel = -1;
        }

        return nChannel;
    }

    /**
     * rpdu must hold the whole ATR. If it is null or too short, System.arraycopy throws, and the
     * method returns -1.
     */
    public int getATR(byte[] rpdu){

        int nResult = -1;

        try{

            checkComponentReady();

            WorkerPoolExecutor workExcutor = WorkerPoolExecutor.getInstance();
            if(workExcutor.isWorking()){
                throw new Exception("***** smartcard is working");
            }

            byte[] response = m_oSmartcard.getATR();
            nResult = response.length;
            System.arraycopy(response, 0, rpdu, 0, nResult);

        }catch (Exception e){
            LOG.error(e);
            nResult = -1;
        }

        return nResult;
    }

    public int connect(){

        int nRet = -1;

        try{
            checkComponentReady();

            // A non-negative channel means one is already open, so its number is returned without
            // reconnecting. For example, an open channel 2 returns 2, and only a negative value
            // leads to connect().
            nRet = m_oSmartcard.getChannel();
            if(nRet < 0){
                nRet = m_oSmartcard.connect();
            }

        }catch (Exception e){
            LOG.error(e);
            nRet = -1;
        }

        return nRet;
    }

    public int disconnect(){

        int nRet = -1;

        try{
            checkComponentReady();

            nRet = m_oSmartcard.disconnect();

        }catch (Exception e){
            LOG.error(e);
            nRet = -1;
        }

        return nRet;
    }

    public int transmit(byte[] apdu, byte[] rpdu){

        int nLen = -1;

        try{
            checkComponentReady();

            WorkerPoolExecutor workExcutor = WorkerPoolExecutor.getInstance();
            if(workExcutor.isWorking()){
                throw new Exception("***** smartcard is working");
            }

            // The APDU needs at least 4 bytes, and rpdu needs at least 1 byte of room.
            if(null == apdu || 4 > apdu.length){
                throw new IllegalArgumentException("***** apdu is empty");
            }else if(null == rpdu || 1 > rpdu.length){
                throw new IllegalArgumentException("***** rpdu is not alloc");
            }

            byte[] response = m_oSmartcard.transmit(apdu);

            if(null == response){
                LOG.error("transmit() fail!! : response is null");
                return nLen;
            }else{
                nLen = response.length;
                // A response longer than rpdu makes arraycopy throw, and the catch turns that into
                // -1.
                System.arraycopy(response, 0, rpdu, 0, nLen);
            }
        }catch(Exception e){
            LOG.error(e);
            nLen = -1;
        }

        return nLen;
    }

    /**
     * The checks run in a different order than Perso's: state comes before the repository check. A
     * missing smartcard raises a state exception here, but every failure ends as -1 anyway.
     */
    private void checkComponentReady()  throws Exception{
        LOG.info(">> beforeExecute()");

        if(null == instance){
            throw new STIllegarStateException("***** instance is invalidate !!");
        }

        // 50: connected state
        if(50 != getState()){
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        if(null == m_oGlobalRepository){
            throw new STIllegarStateException("***** component state is not connected !!");
        }

        m_oSmartcard = m_oGlobalRepository.getISmartcard();
        if(null == m_oSmartcard){
            throw new STIllegarStateException("***** smartcard is not available !!");
        }

        m_oGlobalRepository.checkPermissionComponents(getCompID());
    }
}
