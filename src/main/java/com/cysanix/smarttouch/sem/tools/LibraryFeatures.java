/*
 * Holds process-wide static flags for the library: a release and real-server pair, a fixed version
 * string, a multi-UICC switch and a subscription id. The real-server flag takes precedence,
 * because whenever it is true, either setter forces release to true.
 */
package com.cysanix.smarttouch.sem.tools;

public class LibraryFeatures {

    private static boolean release = true;
    private static boolean realServer = true;

    private static final String SEM_VERSION = "4.1";

    public static boolean isRELEASE() {
        return release;
    }

    /**
     * With realServer true, setRELEASE(false) still leaves release true; release can only be
     * cleared after setREAL_SERVER(false).
     */
    public static void setRELEASE(boolean isRelease) {
        release = isRelease;
        if(realServer == true){
            release = true;
        }
    }

    public static boolean isREAL_SERVER() {
        return realServer;
    }

    public static void setREAL_SERVER(boolean isReal_server) {
        realServer = isReal_server;
        if(realServer == true){
            release = true;
        }
    }

    public static String getSemVersion() {
        return SEM_VERSION;
    }

    private static boolean multiUiccAvailableYn = true;
    public static boolean isMultiUiccAvailableYn() {
        // Below API level 29 the stored flag is overwritten with false, so calling this getter
        // changes state.
        if(android.os.Build.VERSION.SDK_INT < 29){
            multiUiccAvailableYn = false;
        }
        return multiUiccAvailableYn;
    }
    public static void setMultiUiccAvailableYn(boolean _multiUiccAvailableYn) {
        if(android.os.Build.VERSION.SDK_INT < 29){
            multiUiccAvailableYn = false;
        }else{
            multiUiccAvailableYn = _multiUiccAvailableYn;
        }
    }

    private static int semSubscriptionId = -9999;
    /**
     * Reads the stored flag directly, so the API-level check only counts once the multi-UICC
     * getter or setter has run; for example, 2 is kept, while -1 or a disabled flag stores -9999.
     */
    public static void setSemSubscriptionId(int subscriptionId) {
    	if(subscriptionId >= 0 && multiUiccAvailableYn == true){
            semSubscriptionId = subscriptionId;
    	}else{
    		semSubscriptionId = -9999;
    	}
    }
    public static int getSemSubscriptionId() {
        return semSubscriptionId;
    }

}
