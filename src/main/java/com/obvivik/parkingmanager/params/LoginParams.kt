package com.obvivik.parkingmanager.params

/**
 * Account and password, used by login and by the account-removal check.
 */
class LoginParams {
    var userName: String? = null
    var password: String? = null
}
