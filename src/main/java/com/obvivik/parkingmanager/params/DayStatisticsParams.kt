package com.obvivik.parkingmanager.params

/**
 * Day and duty statistics send "yyyy-MM-dd" times, month statistics "yyyy-MM".
 */
class DayStatisticsParams {
    var parkId: String? = null
    var userId: String? = null
    var beginTime: String? = null
    var endTime: String? = null
}
