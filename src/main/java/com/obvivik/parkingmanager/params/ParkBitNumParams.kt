/*
 * Holds park and user ids as nullable strings, each null until assigned.
 */
package com.obvivik.parkingmanager.params

class ParkBitNumParams {
    var parkId: String? = null
    var userId: String? = null
}
