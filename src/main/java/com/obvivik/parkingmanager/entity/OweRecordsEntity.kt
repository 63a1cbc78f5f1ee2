/*
 * Holds one parking record with in, out and pay times, the ownpay amount, the pay state and the
 * stop time, each as a nullable string.
 */
package com.obvivik.parkingmanager.entity

class OweRecordsEntity {
    var recordId: String? = null
    var parkName: String? = null
    var plateNumber: String? = null
    var inTime: String? = null
    var outTime: String? = null
    var ownpay: String? = null
    var payTime: String? = null
    var payState: String? = null
    var stopTime: String? = null
}
