/*
 * Holds three totals from a check, each as a nullable string.
 */
package com.obvivik.parkingmanager.entity

class CheckInfoEntity {
    var allInTotal: String? = null
    var noWareTotal: String? = null
    var wareTotal: String? = null
}
