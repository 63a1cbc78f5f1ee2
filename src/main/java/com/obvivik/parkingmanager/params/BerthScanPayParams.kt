/*
 * Holds four nullable string parameters, so onlineFlag is text, not a boolean.
 */
package com.obvivik.parkingmanager.params

class BerthScanPayParams {
    var recordId: String? = null
    var code: String? = null
    var onlineFlag: String? = null
    var pay: String? = null
}
