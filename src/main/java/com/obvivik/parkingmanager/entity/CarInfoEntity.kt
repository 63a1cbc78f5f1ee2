/*
 * Holds a registered car's owner, park and end date, each as a nullable String that starts as
 * null.
 */
package com.obvivik.parkingmanager.entity

class CarInfoEntity {
    var addreess: String? = null
    var carTypeName: String? = null
    var endDate: String? = null
    var mobile: String? = null
    var parkId: String? = null
    var parkLot: String? = null
    var pkname: String? = null
    var plateNo: String? = null
    var userName: String? = null
}
