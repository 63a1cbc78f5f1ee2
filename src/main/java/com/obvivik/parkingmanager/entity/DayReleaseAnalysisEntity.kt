package com.obvivik.parkingmanager.entity

import java.io.Serializable

/**
 * One slice of the day's income or release analysis: name is the label (实收金额, 正常出场…) and
 * value a numeric string.
 */
class DayReleaseAnalysisEntity : Serializable {
    var name: String? = null
    var value: String? = null
}
