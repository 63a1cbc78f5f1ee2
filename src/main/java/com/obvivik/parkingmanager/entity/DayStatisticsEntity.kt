/*
 * Holds one day's statistics for a park: entry and exit counts, release counts by kind, renewal
 * and recharge counts, and should, real and unpaid amounts.
 */
package com.obvivik.parkingmanager.entity

class DayStatisticsEntity {
    var cardCarRechargeCount: String? = null
    var cardCarRechargeOnlineCount: String? = null
    var errorReleaseCount: String? = null
    var feeReleaseCount: String? = null
    var freeReleaseCount: String? = null
    var inCount: String? = null
    var monthOnlineRenewalCount: String? = null
    var monthRenewalCount: String? = null
    var normalReleaseCount: String? = null
    var outCount: String? = null
    var parkName: String? = null
    var realPay: String? = null
    var shouldPay: String? = null
    /**
     * The date is kept as unparsed text.
     */
    var staticDate: String? = null
    var unPayAmount: String? = null
}
