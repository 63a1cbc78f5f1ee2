/*
 * Carries one car entry with its berth, times, fees and payment details as nullable strings;
 * Serializable lets a whole instance be serialized.
 */
package com.obvivik.parkingmanager.entity

import java.io.Serializable

class CarEntryEntity : Serializable {
    var berthCode: String? = null
    var carTypeName: String? = null
    var escapeAmount: String? = null
    var escapeCount: String? = null
    var exitTime: String? = null
    var inTime: String? = null
    var parkId: String? = null
    var parkName: String? = null
    var payAmount: String? = null
    var payWay: String? = null
    var pdaUserName: String? = null
    var plateNumber: String? = null
    var qrFeeCode: String? = null
}
