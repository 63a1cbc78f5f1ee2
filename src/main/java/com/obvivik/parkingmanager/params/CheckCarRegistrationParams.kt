/*
 * All eight fields are names also found in CarRoadInParams, but without recordId, berthId,
 * carTypeId or base64List.
 */
package com.obvivik.parkingmanager.params

class CheckCarRegistrationParams {
    var parkId: String? = null
    var plateNumber: String? = null//车牌号
    var carModelId: String? = null//车型id
    var inGateId: String? = null //入场通道id
    var areaId: String? = null //区域id
    var inImageUrl: String? = null //入场场景图
    var inTime: String? = null//入场时间
    var inOperateId: String? = null//操作人
}
