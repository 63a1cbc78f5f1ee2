/*
 * Holds one vehicle event as nullable strings: plate, car type, record time and iOStateName come
 * from the constructor, while the other four fields start null and are set later.
 */
package com.obvivik.parkingmanager.entity

class EventInfoEntity(plateNumber: String?, carTypeName: String?, recTime: String?, iOStateName: String?) {
    var plateNumber: String? = plateNumber
    var carTypeName: String? = carTypeName
    var recTime: String? = recTime
    var iOStateName: String? = iOStateName
    var ParkingName: String? = null
    var carModelName:String? = null
    var gateName:String? = null
    var remark:String? = null
}
