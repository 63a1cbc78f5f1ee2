/*
 * Holds entry-record parameters in nullable fields, where only base64List is a collection and the
 * rest are single strings.
 */
package com.obvivik.parkingmanager.params

import java.util.ArrayList

class CarRoadInParams {
    var areaId: String? = null
    /**
     * Both the list and its elements are nullable, so readers must handle a missing list as well
     * as null entries.
     */
    var base64List: ArrayList<String?>? = null
    var berthId: String? = null
    var carModelId: String? = null
    var carTypeId: String? = null
    var inGateId: String? = null
    var inImageUrl: String? = null
    var inOperateId: String? = null
    var inTime: String? = null
    var parkId: String? = null
    var plateNumber: String? = null
    var recordId: String? = null
}
