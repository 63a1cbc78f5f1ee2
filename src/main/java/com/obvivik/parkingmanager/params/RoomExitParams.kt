/*
 * Mutable holder for three optional string ids (record, user and gate), each null until set.
 */
package com.obvivik.parkingmanager.params

class RoomExitParams {

    var recordId: String? = null

    var userId: String? = null

    var gateId: String? = null

}
