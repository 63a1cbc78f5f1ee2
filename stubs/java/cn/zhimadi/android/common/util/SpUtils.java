/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Static access to one SharedPreferences file, named by init(name). */
public final class SpUtils {
    private static SharedPreferences preferences;

    private SpUtils() {
    }

    public static void init(String name) {
        preferences = CommonUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        if (preferences == null) init(CommonUtils.getContext().getPackageName());
        return preferences;
    }

    /** The stored string, "" when absent. */
    public static String getString(String key) {
        String value = sp().getString(key, "");
        return value == null ? "" : value;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    /** The stored int, 0 when absent. */
    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    /** Stores a String, Boolean, Integer, Long or Float (anything else as its text); null removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) editor.remove(key);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value.toString());
        editor.apply();
    }

    public static void clear() {
        sp().edit().clear().apply();
    }
}
