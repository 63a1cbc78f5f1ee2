/*
 * Pairs a payment amount, kept as a string, with the ioRecordId it belongs to.
 */
package com.obvivik.parkingmanager.entity

class ScanCodeEntity {
    var payAmount: String? = null
    var ioRecordId: String? = null
}
