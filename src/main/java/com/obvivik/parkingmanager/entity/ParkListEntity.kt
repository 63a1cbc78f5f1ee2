package com.obvivik.parkingmanager.entity

import java.io.Serializable

/**
 * Holds a park's PKID and PKName, and is Serializable so it can pass in serialized form.
 */
class ParkListEntity : Serializable {
    var PKID: String? = null
    var PKName: String? = null
}
