/*
 * Groups five nullable string parameters, so exitTime is plain text rather than a parsed time.
 */
package com.obvivik.parkingmanager.params

class BerthOutDetailParams {
    var exitTime: String? = null
    var plateNumber: String? = null
    var parkId: String? = null
    var recordId: String? = null
    var berthId: String? = null
}
