// Stand-in for the data held by the USP, NRMS and OTA servers: cards with their applets, telco
// users, NRMS rights and OTA operations, all filled by the tests' own calls.
package com.cysanix.smarttouch.sem.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Registry {

    public static class Card {
        public final String iccid;
        public String sdAid = "A000000151000000";
        public String cpfId, totalMemorySpace, freeMemorySpace, vendorName, modelName;
        public String ppseMainAid;
        final Map<String, Applet> applets = new LinkedHashMap<>();

        Card(String iccid) { this.iccid = iccid; }

        public synchronized Applet addApplet(String aid, String name, String type, boolean installed) {
            Applet a = new Applet(aid, name, type, installed);
            applets.put(aid.toUpperCase(), a);
            return a;
        }

        public synchronized Applet applet(String aid) {
            return aid == null ? null : applets.get(aid.toUpperCase());
        }

        synchronized List<Applet> applets() { return new ArrayList<>(applets.values()); }
    }

    public static class Applet {
        public final String aid;
        public String name, type;
        public boolean installed;
        public String lifecycle;
        public String appletId, appletAid, packageAid;
        public String installedVersion, installableVersion, installedCapVersion, installableCapVersion;
        public String persoStatus;
        public String config;

        Applet(String aid, String name, String type, boolean installed) {
            this.aid = aid;
            this.name = name;
            this.type = type;
            this.installed = installed;
            this.lifecycle = installed ? "SELECTABLE" : null;
        }
    }

    public static class Rights {
        final List<String[]> components = new ArrayList<>(), applets = new ArrayList<>(),
                credits = new ArrayList<>(), tcses = new ArrayList<>();

        public synchronized Rights component(String compId, String expireDate) { components.add(new String[] {compId, expireDate}); return this; }
        public synchronized Rights applet(String instAid, String sdAid, String expireDate) { applets.add(new String[] {instAid, sdAid, expireDate}); return this; }
        public synchronized Rights credit(String financeCd, String sdAid, String expireDate) { credits.add(new String[] {financeCd, sdAid, expireDate}); return this; }
        public synchronized Rights tcs(String financeCd, String sdAid, String expireDate) { tcses.add(new String[] {financeCd, sdAid, expireDate}); return this; }
    }

    /** A finished OTA operation. */
    public static class Operation {
        public final String tid, code, iccid, aid;
        public final boolean ok;

        Operation(String tid, String code, String iccid, String aid, boolean ok) {
            this.tid = tid; this.code = code; this.iccid = iccid; this.aid = aid; this.ok = ok;
        }
    }

    private final Map<String, Card> cards = new HashMap<>();
    private final Map<String, String> telcoUsers = new HashMap<>();
    private final Map<List<String>, Rights> rights = new HashMap<>();
    private final List<Operation> operations = new ArrayList<>();

    public synchronized Card addCard(String iccid) {
        Card c = new Card(iccid);
        cards.put(iccid, c);
        return c;
    }

    public synchronized Card card(String iccid) { return iccid == null ? null : cards.get(iccid); }

    public synchronized void addTelcoUser(String jumin, String mdn) { telcoUsers.put(jumin, mdn); }

    synchronized String telcoMdn(String jumin) { return jumin == null ? null : telcoUsers.get(jumin); }

    /** Registers rights for exactly this package and stId; nothing else is granted. */
    public synchronized Rights grant(String packageName, String stId) {
        return rights.computeIfAbsent(List.of(packageName, stId), k -> new Rights());
    }

    synchronized Rights rights(String packageName, String stId) {
        return packageName == null || stId == null ? null : rights.get(List.of(packageName, stId));
    }

    public synchronized List<Operation> operations() { return new ArrayList<>(operations); }

    synchronized void record(Operation op) { operations.add(op); }

    public synchronized void clear() {
        cards.clear();
        telcoUsers.clear();
        rights.clear();
        operations.clear();
    }
}
