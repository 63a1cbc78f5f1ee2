/*
 * Carries both old and new plate numbers with record, park and gate ids, all nullable.
 */
package com.obvivik.parkingmanager.params

class CarNumberModifyParams {
    var recordId: String? = null
    var newPlateNumber: String? = null
    var oldPlateNumber: String? = null
    var parkId: String? = null
    var gateId: String? = null
}
