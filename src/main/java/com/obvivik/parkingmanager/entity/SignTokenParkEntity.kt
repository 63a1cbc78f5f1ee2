/*
 * Pairs a park id with an onlineFlag string, and this class fixes no allowed values for the flag.
 */
package com.obvivik.parkingmanager.entity

class SignTokenParkEntity {
    var onlineFlag: String? = null
    var parkId: String? = null
}
