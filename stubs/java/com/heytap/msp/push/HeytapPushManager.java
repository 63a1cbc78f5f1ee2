/* Stand-in for OPPO/Heytap push (vendor aar, not served): records that init ran and its debug flag. */
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    private static boolean initialized, debug;

    public static void init(Context context, boolean debugMode) {
        initialized = true;
        debug = debugMode;
    }

    public static boolean isInitialized() { return initialized; }
    public static boolean isDebug() { return debug; }
}
