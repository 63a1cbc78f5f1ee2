/*
 * Holds a gate-related record with plate, times, amounts, image and state, all as nullable strings
 * that callers fill and read.
 */
package com.obvivik.parkingmanager.params

class ChannelListEntity {
    var amount: String? = null
    var areaName: String? = null
    var carModelId: String? = null
    var carModelName: String? = null
    var carTypeId: String? = null
    var carTypeName: String? = null
    var discountAmount: String? = null
    var gateId: String? = null
    var gateName: String? = null
    var havePay: String? = null
    var image: String? = null
    /**
     * inOut and state are plain strings, so the type places no limit on their values.
     */
    var inOut: String? = null
    var inTime: String? = null
    var info: String? = null
    var ioRecordId: String? = null
    var outTime: String? = null
    var parkId: String? = null
    var plate: String? =null
    var sn: String? = null
    var state: String? = null
    var stopTime: String? = null
    var time: String? = null
    /**
     * This field is spelled unpayamount, unlike unPayAmount in other classes, so mapping between
     * them cannot rely on identical property names.
     */
    var unpayamount: String? = null
}
