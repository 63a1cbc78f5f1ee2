/* Stand-in for Xiaomi MiPush (vendor jar, not served): records the registration and the current alias. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId, appKey, alias;

    /**
     * Only records the id and key; MiPush's registerPush also starts registration with its service
     * and reports the result through a receiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    public static void setAlias(Context context, String alias, String category) { MiPushClient.alias = alias; }

    public static void unsetAlias(Context context, String alias, String category) {
        if (alias == null ? MiPushClient.alias == null : alias.equals(MiPushClient.alias)) MiPushClient.alias = null;
    }

    public static String getRegisteredAppId() { return appId; }
    public static String getRegisteredAppKey() { return appKey; }
    public static String getAlias() { return alias; }
}
