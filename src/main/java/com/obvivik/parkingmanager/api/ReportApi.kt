package com.obvivik.parkingmanager.api

import com.obvivik.parkingmanager.entity.AccessRecordsEntity
import com.obvivik.parkingmanager.entity.CallRecordsEntity
import com.obvivik.parkingmanager.entity.DayStatisticsEntity
import com.obvivik.parkingmanager.entity.DutyStatisticsEntity
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.entity.OweRecordsEntity
import com.obvivik.parkingmanager.entity.PresentCarEntity
import com.obvivik.parkingmanager.entity.ResponseData
import com.obvivik.parkingmanager.entity.TemporaryStopPaymentEntity
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.params.CarNumberModifyParams
import com.obvivik.parkingmanager.params.DayStatisticsParams

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Describe: 报表接口
 */
interface ReportApi {
    /**
     * 临停缴费记录查询
     */
    @POST("/road/static/searchParkPayRecord")
    fun getTemporaryStopRecordsList(
        @Body params: AccessRecordsParams
    ): Flowable<ResponseData<ListData<TemporaryStopPaymentEntity>>>

    /**
     * 出入场记录查询
     */
    @POST("/road/static/searchInOutRecords")
    fun getInOutRecordsList(
        @Body params: AccessRecordsParams
    ): Flowable<ResponseData<ListData<AccessRecordsEntity>>>

    /**
     * 欠费记录查询
     */
    @POST("/road/static/searchParkEscapeRecord")
    fun getOweRecordsList(
        @Body params: AccessRecordsParams
    ): Flowable<ResponseData<ListData<OweRecordsEntity>>>

    /**
     * 异常放行查询
     */
    @POST("/road/static/searchExceptionRelease")
    fun getAbnormalOutList(
        @Body params: AccessRecordsParams
    ): Flowable<ResponseData<ListData<AccessRecordsEntity>>>

    /**
     * 叫号查询
     */
    @POST("/cloudplate/seat/getAppLatestCall")
    fun getCallRecordsList(
        @Body params: AccessRecordsParams
    ): Flowable<ResponseData<List<CallRecordsEntity>>>
    /**
     * 获取场内车辆
     */
    @GET("/road/inout/allParkIn")
    fun getPresentCarList(
        @Query("parkId") parkId: String?,
        @Query("userId") userId: String?,
        @Query("searchKey") searchKey: String?
    ): Flowable<ResponseData<List<PresentCarEntity>>>

    /**
     * 修改车牌号
     */
    @POST("/road/inout/updatePlateNumber")
    fun updatePlateNumber(
        @Body params: CarNumberModifyParams
    ): Flowable<ResponseData<Any>>

    /**
     * 查询收费员每日收费统计
     */
    @POST("/road/static/searchUserFeeDaily")
    fun getDutyStatisticsData(
        @Body params: DayStatisticsParams
    ): Flowable<ResponseData<List<DutyStatisticsEntity>>>

    /**
     * 查询日收费统计
     */
    @POST("/road/static/getDayFeeData")
    fun getDayStatisticsList(
        @Body params: DayStatisticsParams
    ): Flowable<ResponseData<List<DayStatisticsEntity>>>

    /**
     * 查询月收费统计
     */
    @POST("/road/static/getMonthFeeData")
    fun getMonthStatisticsList(
        @Body params: DayStatisticsParams
    ): Flowable<ResponseData<List<DayStatisticsEntity>>>
}
