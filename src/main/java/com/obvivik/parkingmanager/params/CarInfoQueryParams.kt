/*
 * Pairs a park id with a plate number, both nullable strings.
 */
package com.obvivik.parkingmanager.params

class CarInfoQueryParams {
        var parkId: String? = null
        var plateNo: String? = null
    }
