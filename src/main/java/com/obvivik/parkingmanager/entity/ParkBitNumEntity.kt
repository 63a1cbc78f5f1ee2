/*
 * Holds space counts for one park (total, left, in and order), kept as strings that need parsing
 * before arithmetic.
 */
package com.obvivik.parkingmanager.entity

class ParkBitNumEntity {
    var parkId: String? = null
    var parkName: String? = null
    var leftNums: String? = null
    var total: String? = null
    var inNums: String? = null
    var orderNums: String? = null
}
