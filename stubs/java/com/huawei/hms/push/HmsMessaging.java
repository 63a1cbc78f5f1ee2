/* Stand-in for Huawei HMS Push (not served): records whether automatic initialisation was enabled. */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static HmsMessaging instance;
    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) instance = new HmsMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) { autoInitEnabled = enabled; }
    public boolean isAutoInitEnabled() { return autoInitEnabled; }
}
