/*
 * Holds lists of hours and in and out totals as nullable lists of strings.
 */
package com.obvivik.parkingmanager.entity

class DayAnalysisFlowEntity {
    var hoursList: List<String>? = null
    var inTotalList: List<String>? = null
    var outTotalList: List<String>? = null
}
