/*
 * Holds park, user and area ids as nullable strings, unset by default.
 */
package com.obvivik.parkingmanager.params

class BerthManagerParams {
    var parkId: String? = null
    var userId: String? = null
    var areaId: String? = null
}
