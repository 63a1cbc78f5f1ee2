package com.obvivik.parkingmanager.params

/**
 * password is the new password.
 */
class ModifyPwdParams {
    var userId: String? = null
    var oldPassword: String? = null
    var password: String? = null
}
