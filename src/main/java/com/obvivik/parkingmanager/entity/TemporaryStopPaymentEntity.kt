/*
 * Mutable holder for one payment record in which every field is a nullable String, so amounts and
 * times stay as text that callers must parse.
 */
package com.obvivik.parkingmanager.entity

class TemporaryStopPaymentEntity {
            var amount: String? = null
            var discountAmount: String? = null
            var entranceTime: String? = null
            var exitTime: String? = null
            var operator: String? = null
            var orderno: String? = null
            var parkName: String? = null
            /**
             * payAmount, discountAmount and unPayAmount are separate strings, and nothing here
             * derives them from amount or checks that they agree.
             */
            var payAmount: String? = null
            var payTime: String? = null
            var payWayName: String? = null
            var plateNumber: String? = null
            var stopTime: String? = null
            var unPayAmount: String? = null
        }
