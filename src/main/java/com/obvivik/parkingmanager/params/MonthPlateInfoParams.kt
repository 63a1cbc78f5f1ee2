/*
 * Pairs a park id with a plate number, and both start null and are unchecked.
 */
package com.obvivik.parkingmanager.params

class MonthPlateInfoParams {
    var parkId: String? = null
    var plateNumber: String? = null
}
