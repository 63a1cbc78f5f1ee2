/*
 * Carries one vehicle access record; each field is a nullable String that defaults to null, and
 * Serializable lets a whole instance be serialized.
 */
package com.obvivik.parkingmanager.entity

import java.io.Serializable

class AccessRecordsEntity : Serializable {
    var amount: String? = null
    var areaName: String? = null
    var carModelName: String? = null
    var carTypeName: String? = null
    var entranceTime: String? = null
    var exitTime: String? = null
    var inGateName: String? = null
    var inOperatorName: String? = null
    /**
     * This flag is held as text rather than a Boolean, and no values are checked here.
     */
    var isExit: String? = null
    var outGateName: String? = null
    var outOperatorName: String? = null
    var parkName: String? = null
    var payAmount: String? = null
    var plateNumber: String? = null
    var recordId: String? = null
    var releaseTypeName: String? = null
    var stopTime: String? = null
}
