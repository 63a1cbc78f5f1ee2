/*
 * Holds one unpaid parking record, with its berth, times and owed amount as nullable strings.
 */
package com.obvivik.parkingmanager.entity

class CarOweListEntity {
    var berthCode: String? = null
    var inTime: String? = null
    /**
     * This is the only non-null field, and it stays false until set.
     */
    var isChecked = false
    var outTime: String? = null
    var owePay: String? = null
    var parkId: String? = null
    var parkName: String? = null
    var plateNumber: String? = null
    var recordId: String? = null
    var stopInfo: String? = null
}
