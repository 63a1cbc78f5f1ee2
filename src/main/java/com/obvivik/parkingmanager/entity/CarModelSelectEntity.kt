/*
 * Pairs a car model ID with its display name, both nullable.
 */
package com.obvivik.parkingmanager.entity

class CarModelSelectEntity {
    var CarModelID: String? = null
    var CarModelName: String? = null
}
