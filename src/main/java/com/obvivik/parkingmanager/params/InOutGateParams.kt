/*
 * Holds a gate id, a park id and inOut as nullable strings, unset by default.
 */
package com.obvivik.parkingmanager.params

class InOutGateParams {
    var gateId: String? = null//通道Id
    var parkId: String? = null
    var inOut: String? = null
}
