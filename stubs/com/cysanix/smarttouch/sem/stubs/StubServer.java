// Stand-in for the USP server (/api/mobile), the NRMS rights server (/api/nrms) and the OTA server
// (/api/ota): one HTTPS server on 127.0.0.1:443 answering from an in-memory Registry.
package com.cysanix.smarttouch.sem.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String OK = "0000", UNKNOWN_CARD = "1001", UNKNOWN_APPLET = "1002",
            BAD_REQUEST = "1003", RIGHTS_REFUSED = "3001", OTA_FAILED = "4001";

    private static StubServer running;

    private final HttpsServer http;
    private final Registry registry = new Registry();
    private final Map<String, Pending> pending = new HashMap<>();
    private int tidCounter;

    private static class Pending {
        final String code, iccid, aid, version, config;
        final int apduCount;

        Pending(String code, String iccid, String aid, String version, String config, int apduCount) {
            this.code = code; this.iccid = iccid; this.aid = aid; this.version = version; this.config = config;
            this.apduCount = apduCount;
        }
    }

    /** Starts the server once per class loader and returns it; waits up to ~5 s for port 443 to be free. */
    public static synchronized StubServer start() {
        if (running == null) running = new StubServer();
        return running;
    }

    /** Stops the server (if running) and frees port 443. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public Registry registry() { return registry; }

    private StubServer() {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            http = bind();
            http.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http.createContext("/", this::handle);
            http.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpsServer bind() throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (i >= 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            JsonObject request = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (registry) {
                answer = dispatch(ex.getRequestURI().getPath(), request, ex.getRequestHeaders().getFirst("X-Iccid"));
            }
        } catch (RuntimeException e) {
            answer = fail(BAD_REQUEST, "bad request: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject dispatch(String path, JsonObject request, String iccidHeader) {
        JsonObject header = request.has("header") && request.get("header").isJsonObject() ? request.getAsJsonObject("header") : new JsonObject();
        JsonObject body = request.has("body") && request.get("body").isJsonObject() ? request.getAsJsonObject("body") : new JsonObject();
        switch (path) {
            case "/api/nrms/getPackageAllRight": return packageAllRight(body);
            case "/api/mobile/authTelcoUser": return authTelcoUser(header, body);
            case "/api/ota/reportResult": return reportResult(body);
            default: break;
        }
        String iccid = str(body, "iccid") != null ? str(body, "iccid") : iccidHeader;
        Registry.Card card = registry.card(iccid);
        if (card == null) return fail(UNKNOWN_CARD, "unknown card: " + iccid);
        switch (path) {
            case "/api/mobile/getCardInfo": return cardInfo(card);
            case "/api/mobile/getInstalledAppletList": return installedApplets(card, str(body, "applet_type"));
            default: break;
        }
        Registry.Applet a = card.applet(str(body, "aid"));
        if (a == null) return fail(UNKNOWN_APPLET, "unknown applet: " + str(body, "aid"));
        JsonObject out = new JsonObject();
        switch (path) {
            case "/api/mobile/getAppletInfo":
                out.addProperty("tid", nextTid("USP"));
                out.addProperty("applet_id", a.appletId);
                out.addProperty("applet_name", a.name);
                out.addProperty("applet_version", a.installed ? a.installedVersion : a.installableVersion);
                out.addProperty("instance_aid", a.aid);
                out.addProperty("applet_aid", a.appletAid);
                out.addProperty("package_aid", a.packageAid);
                out.addProperty("sd_instance_aid", card.sdAid);
                return ok(out);
            case "/api/mobile/getAppletLifeCycle":
                out.addProperty("tid", nextTid("USP"));
                out.addProperty("applet_lifecycle", a.lifecycle);
                out.addProperty("installed_yn", yn(a.installed));
                addFlags(out, a);
                return ok(out);
            case "/api/mobile/getAppletVersion":
                out.addProperty("tid", nextTid("USP"));
                out.addProperty("installed_applet_version", a.installed ? a.installedVersion : null);
                out.addProperty("installable_applet_version", a.installableVersion);
                return ok(out);
            case "/api/mobile/getAppletCapVersion":
                out.addProperty("tid", nextTid("USP"));
                out.addProperty("installed_appletcap_version", a.installed ? a.installedCapVersion : null);
                out.addProperty("installable_appletcap_version", a.installableCapVersion);
                return ok(out);
            case "/api/mobile/getFirstPersoStatus":
                out.addProperty("status", a.persoStatus);
                return ok(out);
            case "/api/mobile/postSecondPersoResult":
                a.persoStatus = "SECOND_PERSO_DONE";
                out.addProperty("status", a.persoStatus);
                return ok(out);
            case "/api/ota/requestOperation": return requestOperation(card, a, body);
            default: return fail(BAD_REQUEST, "unknown path: " + path);
        }
    }

    private JsonObject cardInfo(Registry.Card card) {
        JsonObject out = new JsonObject();
        out.addProperty("tid", nextTid("USP"));
        out.addProperty("cpf_id", card.cpfId);
        out.addProperty("total_memory_space", card.totalMemorySpace);
        out.addProperty("free_memory_space", card.freeMemorySpace);
        out.addProperty("card_vendor_name", card.vendorName);
        out.addProperty("card_model_name", card.modelName);
        return ok(out);
    }

    private JsonObject installedApplets(Registry.Card card, String type) {
        JsonArray list = new JsonArray();
        for (Registry.Applet a : card.applets()) {
            if (!a.installed || (type != null && !type.equals(a.type))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("instance_aid", a.aid);
            item.addProperty("applet_name", a.name);
            item.addProperty("applet_lifecycle_cd", a.lifecycle);
            item.addProperty("applet_lifecycle", a.lifecycle);
            item.addProperty("installable_yn", yn(!a.installed));
            addFlags(item, a);
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("tid", nextTid("USP"));
        out.addProperty("iccid", card.iccid);
        out.addProperty("applet_type", type);
        out.add("list", list);
        return ok(out);
    }

    private static void addFlags(JsonObject out, Registry.Applet a) {
        boolean locked = "LOCKED".equals(a.lifecycle);
        out.addProperty("deletable_yn", yn(a.installed));
        out.addProperty("lockable_yn", yn(a.installed && !locked));
        out.addProperty("unlockable_yn", yn(locked));
    }

    private JsonObject authTelcoUser(JsonObject header, JsonObject body) {
        String mdn = registry.telcoMdn(str(body, "jumin"));
        JsonObject out = new JsonObject();
        out.addProperty("tid", nextTid("USP"));
        if (mdn == null) {
            verdict(out, false, "2001", "unknown telco user");
        } else if (!mdn.equals(str(header, "client_id"))) {
            verdict(out, false, "2002", "MDN does not match the telco user");
        } else {
            verdict(out, true, OK, "telco user confirmed");
        }
        return ok(out);
    }

    private static void verdict(JsonObject out, boolean result, String code, String msg) {
        out.addProperty("authResult", result);
        out.addProperty("authResult_msg", msg);
        out.addProperty("authResult_code", code);
    }

    private JsonObject packageAllRight(JsonObject body) {
        Registry.Rights r = registry.rights(str(body, "package_name"), str(body, "st_id"));
        if (r == null) return fail(RIGHTS_REFUSED, "no rights for this package and st_id");
        JsonObject out = new JsonObject();
        synchronized (r) {
            out.add("components", rows(r.components, "comp_id", "expire_date"));
            out.add("applets", rows(r.applets, "inst_aid", "sd_aid", "expire_date"));
            out.add("credits", rows(r.credits, "finance_cd", "sd_aid", "expire_date"));
            out.add("tcses", rows(r.tcses, "finance_cd", "sd_aid", "expire_date"));
        }
        return ok(out);
    }

    private static JsonArray rows(List<String[]> rows, String... names) {
        JsonArray array = new JsonArray();
        for (String[] row : rows) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < names.length; i++) o.addProperty(names[i], row[i]);
            array.add(o);
        }
        return array;
    }

    private JsonObject requestOperation(Registry.Card card, Registry.Applet a, JsonObject body) {
        String code = str(body, "code");
        JsonElement config = body.get("config");
        String aid = hexLen(a.aid) + a.aid.toUpperCase();
        String[] apdus;
        if (code == null) return fail(BAD_REQUEST, "missing code");
        switch (code) {
            case "INSTALL": apdus = new String[] {apdu("80E60C00", aid + aid + aid + "010002C90000")}; break;
            case "DELETE": apdus = new String[] {apdu("80E40000", "4F" + aid)}; break;
            case "LOCK": case "LOCKTRANS": apdus = new String[] {apdu("80F04080", a.aid)}; break;
            case "BLOCKING": apdus = new String[] {apdu("80F04083", a.aid)}; break;
            case "UNLOCK": apdus = new String[] {apdu("80F0400F", a.aid)}; break;
            case "ENABLE": apdus = new String[] {apdu("80F04007", a.aid)}; break;
            case "SETPPSE": apdus = new String[] {apdu("80E28000", "4F" + aid)}; break;
            case "SETCONFIGDF":
                if (config == null || !config.isJsonObject()) return fail(BAD_REQUEST, "missing config");
                StringBuilder values = new StringBuilder();
                for (Map.Entry<String, JsonElement> e : config.getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonNull()) values.append(e.getValue().getAsString());
                }
                apdus = new String[] {apdu("80E20000", "4F" + aid),
                        apdu("80E28001", hex(values.toString().getBytes(StandardCharsets.UTF_8)))};
                break;
            default: return fail(BAD_REQUEST, "unknown code: " + code);
        }
        String tid = nextTid("OTA");
        pending.put(tid, new Pending(code, card.iccid, a.aid, str(body, "version"),
                config == null || config.isJsonNull() ? null : config.toString(), apdus.length));
        JsonObject out = new JsonObject();
        out.addProperty("tid", tid);
        out.addProperty("sd_aid", card.sdAid);
        JsonArray list = new JsonArray();
        for (String s : apdus) list.add(s);
        out.add("apdus", list);
        return ok(out);
    }

    private JsonObject reportResult(JsonObject body) {
        String tid = str(body, "tid");
        JsonObject out = new JsonObject();
        out.addProperty("tid", tid);
        Pending p = tid == null ? null : pending.remove(tid);
        if (p == null) return fail(OTA_FAILED, "unknown tid: " + tid, out);
        JsonArray responses = body.has("responses") && body.get("responses").isJsonArray() ? body.getAsJsonArray("responses") : new JsonArray();
        boolean success = responses.size() == p.apduCount;
        for (JsonElement r : responses) success &= !r.isJsonNull() && r.getAsString().toUpperCase().endsWith("9000");
        Registry.Card card = registry.card(p.iccid);
        Registry.Applet a = card == null ? null : card.applet(p.aid);
        success &= a != null;
        registry.record(new Registry.Operation(tid, p.code, p.iccid, p.aid, success));
        if (!success) return fail(OTA_FAILED, "card refused the script", out);
        switch (p.code) {
            case "INSTALL":
                a.installed = true;
                a.lifecycle = "SELECTABLE";
                a.installedVersion = p.version != null ? p.version : a.installableVersion;
                break;
            case "DELETE": a.installed = false; a.lifecycle = null; a.installedVersion = null; break;
            case "LOCK": case "LOCKTRANS": a.lifecycle = "LOCKED"; break;
            case "UNLOCK": case "ENABLE": a.lifecycle = "SELECTABLE"; break;
            case "BLOCKING": a.lifecycle = "BLOCKED"; break;
            case "SETPPSE": card.ppseMainAid = a.aid; break;
            case "SETCONFIGDF": a.config = p.config; break;
            default: break;
        }
        return ok(out);
    }

    private String nextTid(String prefix) { return prefix + (++tidCounter); }

    private static String apdu(String command, String data) { return command + hexLen(data) + data; }

    private static String hexLen(String hex) { return String.format("%02X", hex.length() / 2); }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String yn(boolean b) { return b ? "Y" : "N"; }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok(JsonObject body) {
        JsonObject answer = result(OK, "success");
        answer.add("body", body);
        return answer;
    }

    private static JsonObject fail(String code, String msg) { return result(code, msg); }

    private static JsonObject result(String code, String msg) {
        JsonObject header = new JsonObject();
        header.addProperty("result_code", code);
        header.addProperty("result_msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        return answer;
    }

    private static JsonObject fail(String code, String msg, JsonObject body) {
        JsonObject answer = result(code, msg);
        answer.add("body", body);
        return answer;
    }
}
