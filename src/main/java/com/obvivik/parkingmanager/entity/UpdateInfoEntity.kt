/*
 * Holds update details as nullable strings, each null until a caller sets it.
 */
package com.obvivik.parkingmanager.entity

class UpdateInfoEntity {
    var lastVersion: String? = null
    var platformCode: String? = null
    var platformName: String? = null
    var updateState: String? = null
    var updateUrl: String? = null
}
