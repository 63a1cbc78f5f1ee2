/*
 * Describes one parked-car record with its entrance time, types, operator, park, berth, escape
 * amount, fee code and order status.
 */
package com.obvivik.parkingmanager.entity

class PresentCarEntity {
    /**
     * Field names mix PascalCase, camelCase and snake_case, so any mapping by name must use them
     * exactly as written.
     */
    var RecordID: String? = null
    var PlateNumber: String? = null
    var EntranceTime: String? = null
    var carmodelName: String? = null
    var cartypeName: String? = null
    var operatorName: String? = null
    var ParkingID: String? = null
    var parkName: String? = null
    var berth_id: String? = null
    var berth_code: String? = null
    var escape: String? = null
    var escapeAmount: String? = null
    var qrFeeCode: String? = null
    var orderStatus: String? = null
}
