/*
 * Pairs a car type ID with its display name, both nullable.
 */
package com.obvivik.parkingmanager.entity

class CarTypeSelectEntity {
    var CarTypeID: String? = null
    var CarTypeName: String? = null
}
