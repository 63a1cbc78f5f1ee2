/*
 * Holds the state of one parking berth, including its sensor readings and the car and order on it;
 * every field is a nullable String that starts as null.
 */
package com.obvivik.parkingmanager.entity

class BerthManagerEntity {
    var OwnFlag: String? = null
    var RecordID: String? = null
    var active_status: String? = null
    var area_id: String? = null
    var berth_code: String? = null
    var berth_status: String? = null
    var car_type: String? = null
    var guid: String? = null
    var imge_url: String? = null
    var in_time: String? = null
    var locker_code: String? = null
    var orderStatus: String? = null
    var park_id: String? = null
    var platenumber: String? = null
    var prepay: String? = null
    /**
     * Sensor times and status codes are kept as unparsed strings.
     */
    var sensor_beat_time: String? = null
    var sensor_status: String? = null
    var sensors_code: String? = null
    var sensors_in_time: String? = null
    var sensors_out_time: String? = null
}
