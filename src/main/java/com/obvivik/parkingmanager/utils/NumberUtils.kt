package com.obvivik.parkingmanager.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money helpers for the amounts the server sends as text.
 */
object NumberUtils {

    /**
     * Parses an amount; null, blank or unparseable text gives 0.0.
     */
    fun toDouble(s: String?): Double {
        return s?.trim()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * The amount with two decimals, rounded half up: "12.5" gives "12.50", null gives "0.00".
     */
    fun toStringDecimal(s: String?): String {
        return toStringDecimal(toDouble(s))
    }

    fun toStringDecimal(d: Double): String {
        if (d.isNaN() || d.isInfinite()) return "0.00"
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    /**
     * The amount text shown before "元", with two decimals.
     */
    fun toString(s: String?): String {
        return toStringDecimal(s)
    }
}
