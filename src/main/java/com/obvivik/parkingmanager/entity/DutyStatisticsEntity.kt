/*
 * Holds one user's duty totals for a park and date: cash, online, real, should-pay and unpaid
 * amounts, all as nullable strings.
 */
package com.obvivik.parkingmanager.entity

class DutyStatisticsEntity {
    var cashPay: String? = null
    var date: String? = null
    var onlinePay: String? = null
    var parkName: String? = null
    var realPay: String? = null
    var shouldPay: String? = null
    var unPayAmount: String? = null
    var userId: String? = null
    var userName: String? = null
}
