/*
 * Groups an authorization text with two device identifiers, each kept as a nullable string.
 */
package com.obvivik.parkingmanager.entity

class PlateKnowAuthEntity {
    var authTxt: String? = null
    var imei: String? = null
    var andriodId: String? = null
}
