/*
 * Drives over-the-air operations on the card's applets. Each public request method names a
 * UspCodeEnum code and passes it to operate. operate asks the OTA server for the operation and
 * receives a tid, a security-domain AID and an APDU script. It then runs the script on the card,
 * reports the card's answers and returns the server's verdict as an OtaResult. The one instance
 * carries the listener set by setOnWorkerListener, so that call should precede an operation, and
 * each operation reports to whichever worker set it last.
 */
package com.cysanix.smarttouch.sem.tools.network.ota;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.common.UspCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.HeaderOfUsp;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.USPAgent;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.usp.USPManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * Client of the OTA server. For each operation the server names a tid, the security domain and
 * the APDU script; the script goes to the card and the card's answers back to the server, whose
 * verdict is the OtaResult.
 */
public class OTAManager {

	private static OTAManager instance = null;

	private final Context m_oContext;
	private final Gson gson = new Gson();

	/**
	 * Read on each dispatch; with one shared instance these belong to whichever caller set them
	 * last.
	 */
	private APITypeCode m_apiType = null;
	private AbstractWorker.OnWorkerListener m_onListener = null;
	private AbstractWorker.TidListener m_tidListener = null;

	private OTAManager(Context context) {
		m_oContext = context;
	}

	/**
	 * Synchronized so there is one instance; only the first context passed is kept.
	 */
	public static synchronized OTAManager getInstance(Context context) {
		if (instance == null) {
			instance = new OTAManager(context);
		}
		return instance;
	}

	/** The worker that hears the progress and the tid of the next operation; nulls detach it. */
	public void setOnWorkerListener(APITypeCode api, AbstractWorker.OnWorkerListener listener, AbstractWorker.TidListener tidListener) {
		m_apiType = api;
		m_onListener = listener;
		m_tidListener = tidListener;
	}

	public OtaResult requestIssueApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.INSTALL, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult requestDeleteApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.DELETE, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult lockApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.LOCK, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult unlockApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.UNLOCK, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult enableApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.ENABLE, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult blockingApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.BLOCKING, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult lockTrans(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.LOCKTRANS, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult requestSetPpse(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version) throws STOtaProcException {
		return operate(UspCodeEnum.SETPPSE, smartcard, iccid, stId, compId, aid, version, null);
	}

	public OtaResult requestSetConfigDF(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String version, ConfigDFParamData configData) throws STOtaProcException {
		return operate(UspCodeEnum.SETCONFIGDF, smartcard, iccid, stId, compId, aid, version, configData);
	}

	private OtaResult operate(UspCodeEnum code, AbstractSmartcard smartcard, String iccid, String stId, String compId,
			String aid, String version, ConfigDFParamData configData) throws STOtaProcException {
		LOG.info(">> operate() : [%s] [%s] [%s]", code.getCode(), aid, version);
		try {
			JsonObject body = new JsonObject();
			body.addProperty("code", code.getCode());
			body.addProperty("iccid", iccid);
			body.addProperty("aid", aid);
			body.addProperty("version", version);
			// Only requestSetConfigDF passes config data, so only that operation sends a config
			// field.
			if (configData != null) body.add("config", gson.toJsonTree(configData));
			HeaderOfUsp header = new HeaderOfUsp(m_oContext, m_oContext.getPackageName(), compId);
			USPAgent agent = new USPAgent(header.getClientType(), header.getClientId(), header.getPackageName(), compId, stId);
			// The ICCID goes both into the body and to USPManager.post alongside the agent.
			JsonObject answer = call("/api/ota/requestOperation", header, body, agent, iccid);
			HeaderOfUsp answerHeader = gson.fromJson(answer.get("header"), HeaderOfUsp.class);
			// A refused request throws with the server's message and code before anything reaches
			// the card.
			if (!USPManager.RESULT_OK.equals(answerHeader.getResultCode())) {
				throw new STOtaProcException(answerHeader.getResultMsg(), answerHeader.getResultCode());
			}
			JsonObject script = answer.getAsJsonObject("body");
			String tid = script.get("tid").getAsString();
			// The worker learns the tid before the script runs, so it has it even if a later step
			// fails.
			if (m_tidListener != null) m_tidListener.onTidFromManager(tid);
			// Progress goes out as REQUESTED and EXECUTED, each with the tid, then FINISHED with
			// the verdict's result code.
			dispatch("REQUESTED", tid);

			// runScript never throws for card errors, so a failed script still leads to a report.
			JsonArray responses = runScript(smartcard, script.get("sd_aid").getAsString(), script.getAsJsonArray("apdus"));
			dispatch("EXECUTED", tid);

			JsonObject report = new JsonObject();
			report.addProperty("tid", tid);
			report.add("responses", responses);
			// The server, not the client, judges the answers; OtaResult.isFail treats any code
			// other than 0000 as failure.
			JsonObject verdict = call("/api/ota/reportResult", header, report, agent, iccid);
			HeaderOfUsp verdictHeader = gson.fromJson(verdict.get("header"), HeaderOfUsp.class);
			dispatch("FINISHED", verdictHeader.getResultCode());
			return new OtaResult(tid, verdictHeader.getResultCode(), verdictHeader.getResultMsg());
		} catch (IOException e) {
			LOG.error(e);
			throw new STOtaProcException("***** ota server unreachable : " + e.getMessage());
		}
	}

	/** Sends the script to the security domain; a card error ends it, the answers so far go back. */
	private JsonArray runScript(AbstractSmartcard smartcard, String sdAid, JsonArray apdus) {
		JsonArray responses = new JsonArray();
		try {
			// The security domain is selected first; if that fails, nothing is sent and the array
			// stays empty.
			if (!smartcard.isResponseSuccess(smartcard.cmdSELECT(BinaryUtil.parseHexString(sdAid)))) {
				throw new Exception("***** security domain select failed");
			}
			for (JsonElement apdu : apdus) {
				byte[] response = smartcard.transmit(BinaryUtil.parseHexString(apdu.getAsString()));
				// Each answer is recorded before its check, so a failing APDU's answer is reported
				// too. With three APDUs and the second failing, two answers go back and the third
				// is never sent.
				responses.add(BinaryUtil.toHexString(response));
				if (!smartcard.isResponseSuccess(response)) break;
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// The card is disconnected after every script, on success as well as on error.
			smartcard.disconnect();
		}
		return responses;
	}

	/**
	 * Wraps header and body into one request object and returns the JSON answer USPManager.post
	 * gives back.
	 */
	private JsonObject call(String path, HeaderOfUsp header, JsonObject body, USPAgent agent, String iccid) throws IOException {
		JsonObject request = new JsonObject();
		request.add("header", gson.toJsonTree(header));
		request.add("body", body);
		// The host follows LibraryFeatures.isREAL_SERVER, and the path is appended to it, for
		// example /api/ota/reportResult.
		String host = LibraryFeatures.isREAL_SERVER() ? "https://core.usp.example" : "https://core-test.usp.example";
		return USPManager.post(host + path, request.toString(), agent, iccid);
	}

	private void dispatch(String status, String message) {
		// Without a listener, progress is dropped.
		if (m_onListener != null) m_onListener.onDispatchFromWorker(m_apiType, status, message);
	}
}
