package com.obvivik.parkingmanager.entity

import java.io.Serializable

/**
 * A monthly-card car: feeTypeName is shown as 车类 and carTypeName as 车型.
 */
class MonthPlateInfoEntity : Serializable {
    var plateNumber: String? = null
    var feeTypeName: String? = null
    var carTypeName: String? = null
    var mobile: String? = null
}
