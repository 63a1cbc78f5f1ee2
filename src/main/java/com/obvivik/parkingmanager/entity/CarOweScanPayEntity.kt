/*
 * Wraps a single nullable fee code string used for scan payment.
 */
package com.obvivik.parkingmanager.entity

class CarOweScanPayEntity {
    var qrFeeCode: String? = null
}
