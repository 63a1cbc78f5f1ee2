package com.obvivik.parkingmanager.utils

/**
 * Money helpers for the amounts the server sends as text, handing on to the base library's
 * NumberUtils: null, blank or unparseable text counts as 0, amounts show two decimals rounded
 * half up ("12.5" gives "12.50").
 */
object NumberUtils {

    fun toDouble(s: String?): Double = cn.zhimadi.android.common.util.NumberUtils.toDouble(s)

    fun toStringDecimal(s: String?): String = cn.zhimadi.android.common.util.NumberUtils.toStringDecimal(s)

    fun toStringDecimal(d: Double): String = cn.zhimadi.android.common.util.NumberUtils.toStringDecimal(d)

    /**
     * The amount text shown before "元", with two decimals.
     */
    fun toString(s: String?): String = toStringDecimal(s)
}
