/*
 * Holds a login result: the user, their park list, a token and two further string settings.
 */
package com.obvivik.parkingmanager.entity

class LoginEntity {
    var user: UserEntity? = null
    var listPark: ArrayList<ParkListEntity>? = null
    var token: String? = null
    var payUrl: String? = null
    var baiduKnowKey: String? = null
}
