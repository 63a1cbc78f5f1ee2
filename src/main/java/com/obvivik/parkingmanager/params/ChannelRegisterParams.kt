package com.obvivik.parkingmanager.params

/**
 * Registers or signs out this device on a park's gates; callers always send deviceType "1".
 */
class ChannelRegisterParams {
    var pushToken: String? = null
    var parkId: String? = null
    var imei: String? = null
    var deviceType: String? = null
    var userId: String? = null
}
