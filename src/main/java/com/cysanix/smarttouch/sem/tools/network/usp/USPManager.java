/*
 * Sends the app's USP calls as JSON over HTTPS and turns each answer into a response DAO or a
 * plain value. Each public call builds a request and passes it to exchange. The request is either
 * a protocol class with its own body or a MapRequest that carries its own URL. exchange stamps the
 * app's header, posts through the static post and accepts the answer only when its header result
 * code is "0000". send parses the whole answer into a response type, while sendForBody returns
 * just its "body" element.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.HeaderOfUsp;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.USPAgent;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.profile.IUsimInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IApplets;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim.IVersion;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kr.co.cymetor.utils.LOG;

/**
 * Client of the USP server. Each call posts its request DAO as JSON, with the app's USP header,
 * and gives back the answer; a result_code other than "0000" throws STUspProcException.
 */
public class USPManager {

	/**
	 * The only result code exchange accepts, compared as a string, so "0" or "0000 " fails.
	 */
	public static final String RESULT_OK = "0000";

	private static USPManager instance = null;

	private final Context m_oContext;
	private final Gson gson = new Gson();

	private USPManager(Context context) {
		m_oContext = context;
	}

	/**
	 * Synchronized so workers starting together cannot build two instances; the first context
	 * passed is the one kept, and later contexts are ignored.
	 */
	public static synchronized USPManager getInstance(Context context) {
		if (instance == null) {
			instance = new USPManager(context);
		}
		return instance;
	}

	/** A request for the calls that have no protocol class of their own: its body is a map. */
	private static class MapRequest extends AbstractUspRequest {
		protected Map<String, String> body = new HashMap<String, String>();
		/**
		 * Transient, so Gson leaves the URL out of the posted JSON; only generateUrl hands it to
		 * exchange.
		 */
		private transient String url;

		MapRequest(String url) {
			this.url = url;
		}

		@Override
		public String generateUrl() {
			return url;
		}
	}

	/**
	 * Reads LibraryFeatures.isREAL_SERVER on every call rather than caching the choice.
	 */
	private static String uspHost() {
		return LibraryFeatures.isREAL_SERVER() ? "https://core.usp.example" : "https://core-test.usp.example";
	}

	/**
	 * Same switch as uspHost; only authTelcoUser posts here.
	 */
	private static String serviceHost() {
		return LibraryFeatures.isREAL_SERVER() ? "https://core.service.example" : "https://core-test.service.example";
	}

	/**
	 * The info, life cycle and version calls send the same AID body and differ only in request and
	 * response class.
	 */
	public IAppletInfo.Response getAppletInfo(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException, IOException {
		IAppletInfo.Request request = new IAppletInfo.Request();
		request.setBody(aidBody(aid));
		return send(request, stId, iccid, pkgName, compId, IAppletInfo.Response.class);
	}

	public IStatus.Response getAppletLifeCycle(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException, IOException {
		IStatus.Request request = new IStatus.Request();
		request.setBody(aidBody(aid));
		return send(request, stId, iccid, pkgName, compId, IStatus.Response.class);
	}

	public IVersion.Response getAppletVersion(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException, IOException {
		IVersion.Request request = new IVersion.Request();
		request.setBody(aidBody(aid));
		return send(request, stId, iccid, pkgName, compId, IVersion.Response.class);
	}

	/**
	 * Calls without a protocol class send a MapRequest with one entry and read the answer body
	 * themselves; here the whole body becomes STAppletCapVersion.
	 */
	public STAppletCapVersion getAppletCapVersion(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException, IOException {
		MapRequest request = new MapRequest(uspHost() + "/api/mobile/getAppletCapVersion");
		request.body.put("aid", aid);
		return gson.fromJson(sendForBody(request, stId, iccid, pkgName, compId), STAppletCapVersion.class);
	}

	/**
	 * Returns only the "status" string of the answer body; the rest of the body is dropped.
	 */
	public String getFirstPersoStatus(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException, IOException {
		MapRequest request = new MapRequest(uspHost() + "/api/mobile/getFirstPersoStatus");
		request.body.put("aid", aid);
		return sendForBody(request, stId, iccid, pkgName, compId).getAsJsonObject().get("status").getAsString();
	}

	public String postSecondPersoResult(String stId, String iccid, String pkgName, String compId, String aid) throws STUspProcException, IOException {
		MapRequest request = new MapRequest(uspHost() + "/api/mobile/postSecondPersoResult");
		request.body.put("aid", aid);
		return sendForBody(request, stId, iccid, pkgName, compId).getAsJsonObject().get("status").getAsString();
	}

	/**
	 * The body is a freshly built BodyOfIUsimInfo with nothing set; the card is named by the ICCID
	 * that post sends as a header.
	 */
	public IUsimInfo.Response getUsimInfo(String stId, String iccid, String pkgName, String compId) throws STUspProcException, IOException {
		IUsimInfo.Request request = new IUsimInfo.Request();
		request.setBody(new IUsimInfo.BodyOfIUsimInfo());
		return send(request, stId, iccid, pkgName, compId, IUsimInfo.Response.class);
	}

	public IApplets.Response getAppletListByAll(String stId, String iccid, String pkgName, String compId) throws STUspProcException, IOException {
		return getAppletList(stId, iccid, pkgName, compId, null);
	}

	public IApplets.Response getCreditCardList(String stId, String iccid, String pkgName, String compId) throws STUspProcException, IOException {
		return getAppletList(stId, iccid, pkgName, compId, "CREDIT");
	}

	public IApplets.Response getTransportationList(String stId, String iccid, String pkgName, String compId) throws STUspProcException, IOException {
		return getAppletList(stId, iccid, pkgName, compId, "TRANS");
	}

	/**
	 * appletType narrows the list: null from getAppletListByAll, which Gson leaves out of the JSON
	 * by default, "CREDIT" for credit cards and "TRANS" for transportation.
	 */
	private IApplets.Response getAppletList(String stId, String iccid, String pkgName, String compId, String appletType) throws STUspProcException, IOException {
		IApplets.Request request = new IApplets.Request();
		IApplets.BodyOfIApplets body = new IApplets.BodyOfIApplets();
		body.setIccid(iccid);
		body.setAppletType(appletType);
		request.setBody(body);
		return send(request, stId, iccid, pkgName, compId, IApplets.Response.class);
	}

	/**
	 * jumin is the only body entry; the answer body becomes STAuthInfo.
	 */
	public STAuthInfo authTelcoUser(String stId, String iccid, String pkgName, String compId, String jumin) throws STUspProcException, IOException {
		MapRequest request = new MapRequest(serviceHost() + "/api/mobile/authTelcoUser");
		request.body.put("jumin", jumin);
		return gson.fromJson(sendForBody(request, stId, iccid, pkgName, compId), STAuthInfo.class);
	}

	private static IAppletInfo.BodyOfIAppletInfo aidBody(String aid) {
		IAppletInfo.BodyOfIAppletInfo body = new IAppletInfo.BodyOfIAppletInfo();
		body.setAid(aid);
		return body;
	}

	private <T> T send(AbstractUspRequest request, String stId, String iccid, String pkgName, String compId, Class<T> responseType) throws STUspProcException, IOException {
		return gson.fromJson(exchange(request, stId, iccid, pkgName, compId), responseType);
	}

	private JsonElement sendForBody(AbstractUspRequest request, String stId, String iccid, String pkgName, String compId) throws STUspProcException, IOException {
		return exchange(request, stId, iccid, pkgName, compId).get("body");
	}

	/** Posts the request with the app's header and returns the answer once its header says "0000". */
	JsonObject exchange(AbstractUspRequest request, String stId, String iccid, String pkgName, String compId) throws STUspProcException, IOException {
		// Must come before getHeader, because the header read next is the one this call fills from
		// the context, pkgName and compId.
		request.setUspHeader(m_oContext, pkgName, compId);
		HeaderOfUsp header = request.getHeader();
		// The agent names the client by the header's type and id plus pkgName, compId and stId;
		// post sends it as the User-Agent and X-St-Id headers.
		USPAgent agent = new USPAgent(header.getClientType(), header.getClientId(), pkgName, compId, stId);
		JsonObject answer = post(request.generateUrl(), gson.toJson(request), agent, iccid);
		HeaderOfUsp answerHeader = gson.fromJson(answer.get("header"), HeaderOfUsp.class);
		// A missing "header" member makes Gson return null, which fails with "***** no header" and
		// a null code; any code other than "0000" fails with the server's message and code.
		if (answerHeader == null || !RESULT_OK.equals(answerHeader.getResultCode())) {
			String code = answerHeader == null ? null : answerHeader.getResultCode();
			String msg = answerHeader == null ? "***** no header" : answerHeader.getResultMsg();
			throw new STUspProcException(msg, code);
		}
		return answer;
	}

	/**
	 * One HTTPS POST of a JSON document; the agent and the stId name the caller, the ICCID its
	 * card. Also used for the OTA and NRMS servers.
	 */
	public static JsonObject post(String url, String json, USPAgent agent, String iccid) throws IOException {
		LOG.info(">> post() : [%s] %s", url, json);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// 10 s to connect and 30 s to read, given in milliseconds; a timeout surfaces as an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("User-Agent", agent.toString());
			// Each of these two headers is left off when its value is null.
			if (agent.getStId() != null) conn.setRequestProperty("X-St-Id", agent.getStId());
			if (iccid != null) conn.setRequestProperty("X-Iccid", iccid);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			// Only 200 passes; any other status, other 2xx included, throws before the body is
			// read, so no result code is checked.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("***** http status " + status + " : " + url);
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] chunk = new byte[4096];
				// Copies 4096 bytes at a time until read reports the end of the stream with -1.
				for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
			}
			String answer = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			LOG.info("-- answer : %s", answer);
			// The answer must be a JSON object; other text throws a runtime exception, which
			// AbstractUspWorker also catches.
			return JsonParser.parseString(answer).getAsJsonObject();
		} finally {
			// In finally, so the connection is released on every path, failed status and parse
			// errors included.
			conn.disconnect();
		}
	}
}
