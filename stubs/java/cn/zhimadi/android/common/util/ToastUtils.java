/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts on the application context, from any thread. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        if (text == null || text.length() == 0 || CommonUtils.getContext() == null) return;
        Runnable toast = () -> Toast.makeText(CommonUtils.getContext(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run();
        else new Handler(Looper.getMainLooper()).post(toast);
    }

    public static void showShort(String text) {
        show(text);
    }
}
