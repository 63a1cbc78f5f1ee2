/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util;

import android.widget.EditText;

public final class StringUtils {
    private StringUtils() {
    }

    /** True when the field is missing or holds only whitespace; then toasts toastMsg if showToast. */
    public static boolean isBlank(EditText editText, String toastMsg, boolean showToast) {
        boolean blank = editText == null || editText.getText() == null || editText.getText().toString().trim().isEmpty();
        if (blank && showToast) ToastUtils.show(toastMsg);
        return blank;
    }
}
