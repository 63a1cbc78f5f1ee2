/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Lenient number reading: numbers, text and Editables; null or unreadable values count as 0. */
public final class NumberUtils {
    private NumberUtils() {
    }

    public static double toDouble(Object value) {
        if (value == null) return 0.0;
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            double d = Double.parseDouble(value.toString().trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? 0.0 : d;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static float toFloat(Object value) {
        return (float) toDouble(value);
    }

    /** The value with two decimals, rounded half up: 3 → "3.00", "12.345" → "12.35"; unreadable → "0.00". */
    public static String toStringDecimal(Object value) {
        return BigDecimal.valueOf(toDouble(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
