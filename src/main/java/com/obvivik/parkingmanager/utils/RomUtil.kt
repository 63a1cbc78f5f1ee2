package com.obvivik.parkingmanager.utils

import android.os.Build

/**
 * Tells the phone maker's system apart, to pick the push channel. Each check reads the system
 * property that ROM sets, or the maker name; on any other device all three are false.
 */
object RomUtil {

    /** Huawei / Honor (EMUI). */
    fun isEmui(): Boolean =
        getProp("ro.build.version.emui").isNotEmpty() || isMaker("huawei") || isMaker("honor")

    /** Xiaomi (MIUI). */
    fun isMiui(): Boolean =
        getProp("ro.miui.ui.version.name").isNotEmpty() || isMaker("xiaomi")

    /** OPPO (ColorOS). */
    fun isOppo(): Boolean =
        getProp("ro.build.version.opporom").isNotEmpty() || isMaker("oppo")

    private fun isMaker(name: String): Boolean =
        Build.MANUFACTURER?.equals(name, ignoreCase = true) == true

    /** android.os.SystemProperties is hidden, so it is reached by reflection; "" when unset. */
    private fun getProp(name: String): String {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val value = clazz.getMethod("get", String::class.java).invoke(null, name) as? String
            value?.trim() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
