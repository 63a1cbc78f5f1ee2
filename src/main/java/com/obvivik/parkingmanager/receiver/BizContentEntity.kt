/*
 * Serializable holder of nullable strings and one boolean, filled by Gson from a push message's
 * custom JSON in MessageReceiver. JSON keys fill the fields whose names match them, and missing
 * keys leave fields null and isPlay false.
 */
package com.obvivik.parkingmanager.receiver

import java.io.Serializable

class BizContentEntity : Serializable {

    var title: String? = null
    var info: String? = null
    var msgType: String? = null
    var room: String? = null
    var parkId: String? = null
    var recordId: String? = null
    var berthId: String? = null
    var operateTime: String? = null
    var gateId: String? = null
    var gateInfo: String? = null
    var plateNumber: String? = null
    var sensorStatus: String? = null
    var berthCode: String? = null
    var isPlay = false
    var parkName: String? = null

}
