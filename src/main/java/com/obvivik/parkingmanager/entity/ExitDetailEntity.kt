/*
 * Carries the details of one vehicle's exit as nullable strings, covering the entry side, berth,
 * discounts, escape status and payment amounts. Every value, times and money included, is a
 * String, so callers must parse it before comparing or doing arithmetic, and must handle null.
 */
package com.obvivik.parkingmanager.entity

class ExitDetailEntity {
    var inImageUrl: String? = null
    var nonseFlag: String? = null
    var recordId: String? = null
    var parkId: String? = null
    var parkName: String? = null
    var plateNumber: String? = null
    var carTypeId: String? = null
    var carTypeName: String? = null
    var carModelId: String? = null
    var carModelName: String? = null
    var areaName: String? = null
    var areaId: String? = null
    var stopInfo: String? = null
    var inTime: String? = null
    var inGateId: String? = null
    var inGateName: String? = null
    var inOperateId: String? = null
    var inOperateName: String? = null
    var berthCode: String? = null
    var berthId: String? = null
    /**
     * One String holds the ids, and this class sets no separator for more than one.
     */
    var discountIds: String? = null
    var escape: String? = null
    var escapeAmount: String? = null
    var exitTime: String? = null
    var dicountMoney: String? = null
    var discountUse: String? = null
    var escapeFlag: String? = null
    var havePay: String? = null
    var qrFeeCode: String? = null
    var thisPay: String? = null
    /**
     * shouldPay, havePay and thisPay are separate strings, and nothing here keeps them consistent
     * with each other.
     */
    var shouldPay: String? = null
}
