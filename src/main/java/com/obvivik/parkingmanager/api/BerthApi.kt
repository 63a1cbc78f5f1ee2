package com.obvivik.parkingmanager.api

import com.obvivik.parkingmanager.entity.BerthManagerEntity
import com.obvivik.parkingmanager.entity.ResponseData
import com.obvivik.parkingmanager.entity.ScanCodeEntity
import com.obvivik.parkingmanager.params.BerthManagerParams
import com.obvivik.parkingmanager.params.BerthScanPayParams

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Describe: 泊位车接口
 */
interface BerthApi {
    /**
     * 泊位车扫码支付
     */
    @POST("/road/inout/scanCode")
    fun scanCodePay(@Body params: BerthScanPayParams?): Flowable<ResponseData<Any>>

    /**
     * 查询是否已线上支付
     */
    @GET("/road/inout/checkOnlinePay")
    fun checkOnlinePay(
        @Query("ioRecordId") ioRecordId: String?
    ): Flowable<ResponseData<ScanCodeEntity>>

    /**
     * 泊位列表
     */
    @POST("/road/inout/downSernorBerth")
    fun getBerthList(
        @Body params: BerthManagerParams?
    ): Flowable<ResponseData<List<BerthManagerEntity>>>
}
