/*
 * Holds one gate call record, with its call time and handling state, all as nullable strings.
 */
package com.obvivik.parkingmanager.entity

class CallRecordsEntity {
    var callTime: String? = null
    var dealState: String? = null
    var gateId: String? = null
    var gateInfo: String? = null
    var parkId: String? = null
    var recordId: String? = null
}
