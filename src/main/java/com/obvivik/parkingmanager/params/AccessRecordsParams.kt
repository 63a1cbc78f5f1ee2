package com.obvivik.parkingmanager.params

/**
 * Shared by the record queries. current is the 1-based page and size the page length; fields
 * left null are not sent. Times are "yyyy-MM-dd HH:mm:ss".
 */
class AccessRecordsParams {
    var current: Int? = null
    var size: Int? = null
    var parkId: String? = null
    var userId: String? = null
    var searchKey: String? = null
    var enterStartTime: String? = null
    var enterEndTime: String? = null
}
