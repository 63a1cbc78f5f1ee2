/*
 * Holds one checked record's plate, times, ID and check flag as nullable strings.
 */
package com.obvivik.parkingmanager.entity

class CheckQueryListEntity {
    var EntranceTime: String? = null
    var LastUpdateTime: String? = null
    var PlateNumber: String? = null
    var RecordID: String? = null
    var checkFlag: String? = null
}
