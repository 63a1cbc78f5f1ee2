package com.obvivik.parkingmanager.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date texts in the forms the screens and the server use: "yyyy-MM-dd HH:mm:ss" for record
 * times, "yyyy-MM-dd HH:mm" for the pickers, "yyyy-MM-dd" and "yyyy-MM" for reports.
 */
object TimeUtil {
    private const val PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss"
    private const val PATTERN_MINUTE = "yyyy-MM-dd HH:mm"
    private const val PATTERN_DAY = "yyyy-MM-dd"
    private const val PATTERN_MONTH = "yyyy-MM"

    /** Now, "yyyy-MM-dd HH:mm:ss". */
    fun getTime(): String = dataToString(Date(), PATTERN_SECOND)

    /** Now, "yyyy-MM-dd HH:mm". */
    fun getTimeToMinute(): String = dataToString(Date(), PATTERN_MINUTE)

    /** Today, "yyyy-MM-dd". */
    fun getDate(): String = dataToString(Date(), PATTERN_DAY)

    /** This month, "yyyy-MM". */
    fun getMonth(): String = dataToString(Date(), PATTERN_MONTH)

    /** Formats a date; a null date gives "". */
    fun dataToString(date: Date?, pattern: String): String {
        if (date == null) return ""
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /** A calendar set to a "yyyy-MM-dd HH:mm" text; unreadable text gives now. */
    fun strCalendar(s: String): Calendar = strCalendar(s, PATTERN_MINUTE)

    /** A calendar set to the text read with the pattern; unreadable text gives now. */
    fun strCalendar(s: String, pattern: String): Calendar {
        val calendar = Calendar.getInstance()
        parse(s, pattern)?.let { calendar.time = it }
        return calendar
    }

    /** Epoch milliseconds of a "yyyy-MM-dd" text; unreadable text gives 0. */
    fun dateStr2Stamp(s: String): Long = dateStrStamp(s, PATTERN_DAY)

    /** Epoch milliseconds of the text read with the pattern; unreadable text gives 0. */
    fun dateStrStamp(s: String, pattern: String): Long = stringToLong(s, pattern)

    /** Epoch milliseconds of the text read with the pattern; null or unreadable text gives 0. */
    fun stringToLong(s: String?, pattern: String): Long = parse(s, pattern)?.time ?: 0L

    /**
     * A duration in seconds as text, e.g. 5400 gives "1小时30分" and 90000 gives "1天1小时0分".
     * Leading zero units are left out; under a minute gives "0分".
     */
    fun timeConversion(seconds: Long): String {
        val total = if (seconds < 0) 0 else seconds
        val days = total / 86400
        val hours = total % 86400 / 3600
        val minutes = total % 3600 / 60
        val sb = StringBuilder()
        if (days > 0) sb.append(days).append("天")
        if (days > 0 || hours > 0) sb.append(hours).append("小时")
        sb.append(minutes).append("分")
        return sb.toString()
    }

    /**
     * Now plus n hours, "yyyy-MM-dd HH:mm:ss". A negative n goes back: timeBeforeHour(-60) is 60
     * hours ago.
     */
    fun timeBeforeHour(n: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR_OF_DAY, n)
        return dataToString(calendar.time, PATTERN_SECOND)
    }

    private fun parse(s: String?, pattern: String): Date? {
        if (s.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(s)
        } catch (e: ParseException) {
            null
        }
    }
}
