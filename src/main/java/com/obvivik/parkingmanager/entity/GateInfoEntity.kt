/*
 * Describes a vehicle at a gate with its park, plate, types, direction, pay amounts and contact
 * details, all as nullable strings. It implements Serializable, so it can pass whole through Java
 * serialization, since every field is a String, which is itself serializable.
 */
package com.obvivik.parkingmanager.entity

import java.io.Serializable

class GateInfoEntity : Serializable {
    var recordId: String? = null
    var ioRecordId: String? = null
    var parkId: String? = null
    var parkName: String? = null
    var parkLinkName: String? = null
    var parkMobile: String? = null
    var gateName: String? = null
    var plate: String? = null
    var gateId: String? = null
    var carTypeName: String? = null
    var carModelName: String? = null
    /**
     * Direction is a free-form string, and no allowed values are fixed here.
     */
    var inOut: String? = null
    var discountAmount: String? = null
    var info: String? = null
    var monthEndTime: String? = null
    var userName: String? = null
    var havePay: String? = null
    var amount: String? = null
    var image: String? = null
    var userMobile: String? = null
}
