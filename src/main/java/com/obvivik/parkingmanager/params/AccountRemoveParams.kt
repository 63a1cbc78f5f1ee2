package com.obvivik.parkingmanager.params

/**
 * The account to remove.
 */
class AccountRemoveParams {
    var userId: String? = null
}
