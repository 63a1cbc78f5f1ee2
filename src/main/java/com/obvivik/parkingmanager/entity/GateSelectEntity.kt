/*
 * Describes one selectable gate with its park, area, box and gate ids and names plus its iostate,
 * all as nullable strings.
 */
package com.obvivik.parkingmanager.entity

class GateSelectEntity {
    var parkId: String? = null
    var areaname: String? = null
    var areaid: String? = null
    var boxname: String? = null
    var boxid: String? = null
    var gatename: String? = null
    var gateid: String? = null
    var iostate: String? = null
}
