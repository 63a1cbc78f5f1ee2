/*
 * Holds settings as nullable string fields and implements Serializable, so an instance can be
 * written and read back with Java serialization.
 */
package com.obvivik.parkingmanager.entity

import java.io.Serializable

class SystemConfig : Serializable {
    var is_call: String? = null
    var is_in_check: String? = null
    var is_in_print: String? = null
    var is_out_print: String? = null
    var print_type: String? = null
    /**
     * Unlike the first five fields, these start with non-null string values that stay in place
     * until a caller overwrites them.
     */
    var is_in_photograph: String? = "0"
    var is_out_photograph: String? = "0"
    var is_print_barcode: String? = "1"
    var recognition_type: String? = "0"
    var recognition_mode: String? = "2"
    var default_car_number: String? = "粤B"
}
