/*
 * Wraps a list of parks, and that list stays null until it is assigned.
 */
package com.obvivik.parkingmanager.entity

class ParkListAllEntity {
    var listPark: List<ParkListEntity>? = null
}
