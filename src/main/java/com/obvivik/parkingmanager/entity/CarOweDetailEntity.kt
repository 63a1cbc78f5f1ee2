/*
 * Groups a plate's owed records with their count and total, all nullable.
 */
package com.obvivik.parkingmanager.entity

class CarOweDetailEntity {
    var count: String? = null
    var list: List<CarOweListEntity>? = null
    var plateNumber: String? = null
    var totalOwnPay: String? = null
}
