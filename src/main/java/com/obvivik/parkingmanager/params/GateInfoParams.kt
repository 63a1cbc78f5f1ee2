/*
 * Holds a cloud record id and a user id, both nullable strings.
 */
package com.obvivik.parkingmanager.params

class GateInfoParams {
        var cloudRecordId: String? = null
        var userId: String? = null
    }
