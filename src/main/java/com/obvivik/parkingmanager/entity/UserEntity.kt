/*
 * Holds four user identity fields as nullable strings, all null until set.
 */
package com.obvivik.parkingmanager.entity

class UserEntity {
    var CPID: String? = null
    var RecordID: String? = null
    var UserAccount: String? = null
    var UserName: String? = null
}
