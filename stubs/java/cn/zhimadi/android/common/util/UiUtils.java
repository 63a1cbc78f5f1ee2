/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util;

import android.content.Context;
import android.content.res.Resources;

public final class UiUtils {
    private UiUtils() {
    }

    /** dp to pixels, rounded; a null context uses the application's (or the system's) metrics. */
    public static int dp2px(Context context, float dp) {
        if (context == null) context = CommonUtils.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }
}
