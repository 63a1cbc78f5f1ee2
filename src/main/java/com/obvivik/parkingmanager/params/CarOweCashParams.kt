/*
 * Holds payment parameters in which escapeIds and amount are single nullable strings, not lists or
 * numbers.
 */
package com.obvivik.parkingmanager.params

class CarOweCashParams {
    var escapeIds: String? = null
    var userId: String? = null
    var parkId: String? = null
    var payWay: String? = null
    var amount: String? = null
}
