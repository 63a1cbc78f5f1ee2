/*
 * Holds exit and payment parameters as nullable strings, so amounts, times and ids are all text
 * and nothing here checks that they are consistent.
 */
package com.obvivik.parkingmanager.params

class CarRoadOutParams {
    var amont: String? = null
    var areaId: String? = null
    var berthCode: String? = null
    var berthId: String? = null
    var discountAmount:String? = null//优惠卷减免金额
    var discountIds:String? = null//优惠卷
    var orderSource:String? = null
    var outGateId: String? = null
    var outImageUrl: String? = null
    var outOperateId: String? = null
    var outTime: String? = null
    var parkId: String? = null
    var payAmount: String? = null
    var payTime: String? = null
    var payWay: String? = null
    var plateNumber: String? = null
    var recordId: String? = null
    var releaseType: String? = null
    var remark: String? = null
    /**
     * unPayAmount, payAmount and amont are independent fields, and this class never derives one
     * from the others.
     */
    var unPayAmount: String? = null
    var userId: String? = null
    var wiregateId: String? = null
}
