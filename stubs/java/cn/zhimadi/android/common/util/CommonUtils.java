/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util;

import android.app.Application;
import android.content.Context;

/** Holds the application context the other utilities use. */
public final class CommonUtils {
    private static Application application;

    private CommonUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    /** The application context (null before init). */
    public static Context getContext() {
        return application;
    }
}
