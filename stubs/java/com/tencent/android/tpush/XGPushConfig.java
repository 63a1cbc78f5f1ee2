/* Stand-in for the Tencent push SDK (TPNS/XG, not served): the push settings; each setter records its value under its own method name. */
package com.tencent.android.tpush;

import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XGPushConfig {
    private static final Map<String, Boolean> SETTINGS = new ConcurrentHashMap<>();

    public static void enableOtherPush(Context context, boolean enable) { SETTINGS.put("enableOtherPush", enable); }
    public static void enableAutoStart(Context context, boolean enable) { SETTINGS.put("enableAutoStart", enable); }
    public static void enablePullUpOtherApp(Context context, boolean enable) { SETTINGS.put("enablePullUpOtherApp", enable); }
    public static void enableDebug(Context context, boolean enable) { SETTINGS.put("enableDebug", enable); }

    /** The recorded settings, e.g. getSettings().get("enableOtherPush"). */
    public static Map<String, Boolean> getSettings() { return SETTINGS; }
}
