/*
 * Declares the Retrofit calls the app uses for park gates, vehicle entry and exit, fee settlement,
 * arrears, daily statistics, photo upload and the stock-take workflow. Each method only describes
 * an HTTP request, and Retrofit builds the implementation. Every result comes back as a Flowable
 * wrapping ResponseData, so nothing is sent until a caller subscribes, and each new subscription
 * sends the request again. Each path starts with a slash, so Retrofit resolves it against the host
 * of the base URL and drops any path the base URL carries. Paths fall under several prefixes
 * (road, roadpark, wirepark, nowiring), so methods with the same parameter and result types can
 * still reach different endpoints.
 */
package com.obvivik.parkingmanager.api

import com.obvivik.parkingmanager.entity.CarEntryEntity
import com.obvivik.parkingmanager.entity.CarInfoEntity
import com.obvivik.parkingmanager.entity.CarModelSelectEntity
import com.obvivik.parkingmanager.entity.CarOweDetailEntity
import com.obvivik.parkingmanager.entity.CarOweScanPayEntity
import com.obvivik.parkingmanager.entity.CarTypeSelectEntity
import com.obvivik.parkingmanager.entity.CheckInfoEntity
import com.obvivik.parkingmanager.entity.CheckQueryListEntity
import com.obvivik.parkingmanager.entity.DayAnalysisFlowEntity
import com.obvivik.parkingmanager.entity.DayReleaseAnalysisEntity
import com.obvivik.parkingmanager.entity.ExitDetailEntity
import com.obvivik.parkingmanager.entity.GateSelectEntity
import com.obvivik.parkingmanager.entity.ParkBitNumEntity
import com.obvivik.parkingmanager.entity.ResponseData
import com.obvivik.parkingmanager.params.BerthOutDetailParams
import com.obvivik.parkingmanager.params.CarInfoQueryParams
import com.obvivik.parkingmanager.params.CarOweCashParams
import com.obvivik.parkingmanager.params.CarRoadInParams
import com.obvivik.parkingmanager.params.CarRoadOutParams
import com.obvivik.parkingmanager.params.ChannelListEntity
import com.obvivik.parkingmanager.params.ChannelRegisterParams
import com.obvivik.parkingmanager.params.CheckCarRegistrationParams
import com.obvivik.parkingmanager.params.InOutGateParams
import com.obvivik.parkingmanager.params.ParkBitNumParams

import io.reactivex.rxjava3.core.Flowable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ParkApi {
    /**
     * 获取停车场通道信息
     */
    @GET("/nowiring/inout/getAppGateList")
    fun getParkGateList(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<List<ChannelListEntity>>>

    /**
     * 入口通道注册/出口通道注册
     */
    @POST("/wirepark/inout/registerGate")
    fun registerGate(
        @Body params: ChannelRegisterParams?
    ): Flowable<ResponseData<Any>>

    /**
     * 入口通道签退/出口通道签退
     */
    @POST("/wirepark/inout/signOutGate")
    fun signOutGate(
        @Body params: ChannelRegisterParams?
    ): Flowable<ResponseData<Any>>

    /**
     * 今日收入统计
     */
    @GET("/road/inout/todayIncomeAnalysis")
    fun getDayIncomeAnalysisData(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<List<DayReleaseAnalysisEntity>>>
    /**
     * 今日放行统计
     */
    @GET("/road/inout/todayReleaseAnalysis")
    fun getDayReleaseAnalysisData(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<List<DayReleaseAnalysisEntity>>>
    /**
     * 今日车流量统计
     */
    @GET("/road/inout/todayIOAnalysis")
    fun getDayAnalysisFlowData(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<DayAnalysisFlowEntity>>
    /**
     * 获取停车场车辆类型列表
     */
    @GET("/road/inout/queryCarTypeList")
    fun getCarTypeList(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<List<CarTypeSelectEntity>>>
    /**
     * 获取停车场车型列表
     */
    @GET("/road/inout/queryCarModelList")
    fun getCarModelList(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<List<CarModelSelectEntity>>>
    /**
     * getParkGateList reads the nowiring path and yields ChannelListEntity items. This method
     * reads the road path and yields GateSelectEntity items for the same parkId.
     */
    @GET("/road/inout/getGateList")
    fun getGateList(@Query("parkId") parkId: String?): Flowable<ResponseData<List<GateSelectEntity>>>
    /**
     * 获取车辆信息
     */
    @POST("/road/inout/carvehicle1")
    fun getCarInfo(
        @Body params: CarInfoQueryParams?
    ): Flowable<ResponseData<CarInfoEntity>>

    /**
     * 保存车辆入场
     */
    @POST("/road/inout/carin")
    fun saveCarIn(
        @Body params: CarRoadInParams?
    ): Flowable<ResponseData<CarEntryEntity>>

    /**
     * Takes the same body and returns the same result type as saveCarIn, but uses the roadpark
     * prefix instead of road. The caller's choice of method alone decides which endpoint records
     * the entry.
     */
    @POST("/roadpark/inout/carin")
    fun saveCarInTwo(
        @Body params: CarRoadInParams?
    ): Flowable<ResponseData<CarEntryEntity>>

    /**
     * 现金结算
     */
    @POST("/roadpark/inout/cashOutCar")
    fun saveWireCarOutCash(
        @Body params: CarRoadOutParams?
    ): Flowable<ResponseData<CarEntryEntity>>

    /**
     * 收费结算
     */
    @POST("/roadpark/inout/fee")
    fun saveWireCarOutFee(
        @Body params: CarRoadOutParams?
    ): Flowable<ResponseData<CarEntryEntity>>

    /**
     * 车辆出场结算
     */
    @POST("/road/inout/wirecarout")
    fun saveWireCarOut(
        @Body params: CarRoadOutParams?
    ): Flowable<ResponseData<CarEntryEntity>>

    /**
     * 保存车辆出场
     */
    @POST("/road/inout/carout")
    fun saveCarOut(
        @Body params: CarRoadOutParams?
    ): Flowable<ResponseData<CarEntryEntity>>

    /**
     * The MultipartBody.Part is written as given, with its own headers, while parkingId becomes a
     * named part through the registered converter. Retrofit skips a part whose value is null, so a
     * null file sends only parkingId. The reply payload is a String.
     */
    @Multipart
    @POST("/wxa/photo/postfile")
    fun image(
        @Part file: MultipartBody.Part?,
        @Part("parkingId") parkingId: String?
    ): Flowable<ResponseData<String>>

    /**
     * 按车牌查询缴费信息
     */
    @POST("/roadpark/inout/getPayInfoByPlate")
    fun getOutPayInfoByPlate(
        @Body params: BerthOutDetailParams?
    ): Flowable<ResponseData<ExitDetailEntity>>

    /**
     * Takes the same request and returns the same result as getOutPayInfoByPlate, but uses the
     * nowiring prefix, so plate lookups can target either path with one params type.
     */
    @POST("/nowiring/inout/getPayInfoByPlate")
    fun getPayInfoByPlate(
        @Body params: BerthOutDetailParams?
    ): Flowable<ResponseData<ExitDetailEntity>>

    /**
     * 获取出口缴费信息
     */
    @POST("/road/inout/getOutPayInfo")
    fun getOutPayInfo(
        @Body params: BerthOutDetailParams?
    ): Flowable<ResponseData<ExitDetailEntity>>

    /**
     * Uses the same parameter and result types as getOutPayInfo but calls a separate endpoint, so
     * one ExitDetailEntity handler can read both replies.
     */
    @POST("/road/inout/getBerthOutPayInfo")
    fun getBerthOutPayInfo(
        @Body params: BerthOutDetailParams?
    ): Flowable<ResponseData<ExitDetailEntity>>

    /**
     * 车辆欠费缴费
     */
    @POST("/road/inout/feeOwe")
    fun payCarOweCash(
        @Body params: CarOweCashParams?
    ): Flowable<ResponseData<Any>>

    /**
     * 查询欠费订单支付状态
     */
    @POST("/road/inout/feeOweOrderPayStatus")
    fun feeOweOrderPayStatus(
        @Body params: CarOweCashParams?
    ): Flowable<ResponseData<Any>>

    /**
     * 查询欠费扫码缴费信息
     */
    @POST("/road/inout/feeOweQRkey1")
    fun getSelectOweInfo(
        @Body params: CarOweCashParams?
    ): Flowable<ResponseData<CarOweScanPayEntity>>

    /**
     * 强制放行
     */
    @POST("/wirepark/inout/inOutGate")
    fun inOutGate(
        @Body params: InOutGateParams?
    ): Flowable<ResponseData<Any>>

    /**
     * The request carries only parkId and userId and no list of plates, so which cars are released
     * is decided by the server. setBatchOweOut uses the same query shape on a different endpoint.
     */
    @GET("/road/inout/allOut")
    fun setBatchFreeOut(
        @Query("parkId") parkId: String?,
        @Query("userId") userId: String?
    ): Flowable<ResponseData<Any>>

    /**
     * Unlike the other count and list lookups here, this one posts its input as a body rather than
     * as query strings, so the converter serializes the ParkBitNumParams fields.
     */
    @POST("/road/inout/getParkBitNum")
    fun getParkBitNum(
        @Body params: ParkBitNumParams?
    ): Flowable<ResponseData<ParkBitNumEntity>>
    /**
     * 批量欠费出场
     */
    @GET("/road/inout/batchArrearageOut")
    fun setBatchOweOut(
        @Query("parkId") parkId: String?,
        @Query("userId") userId: String?
    ): Flowable<ResponseData<Any>>

    /**
     * Returns one CarOweDetailEntity rather than a list, even though it looks up by plate and
     * park. A null plateNumber is left out of the URL.
     */
    @GET("/road/inout/getOweList")
    fun getOweList(
        @Query("plateNumber") plateNumber: String?,
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<CarOweDetailEntity>>

    /**
     * 盘点管理----------------------------------------------------------------------------------------start
     * operatorId 操作人
     */
    @GET("/roadpark/inout/wareend")
    fun setCheckEnd(
        @Query("parkId") parkId: String?,
        @Query("operatorId") operatorId: String?
    ): Flowable<ResponseData<Any>>

    /**
     * Counterpart to setCheckEnd, taking the same parkId and operatorId queries.
     */
    @GET("/roadpark/inout/warebegin")
    fun setCheckBegin(
        @Query("parkId") parkId: String?,
        @Query("operatorId") operatorId: String?
    ): Flowable<ResponseData<Any>>

    /**
     * exitTime goes out as a raw string, so the caller must format it the way the server expects;
     * this interface does no date conversion.
     */
    @GET("/roadpark/inout/autoOutCars")
    fun setCheckBatchOut(
        @Query("parkId") parkId: String?,
        @Query("exitTime") exitTime: String?,
        @Query("operatorId") operatorId: String?
    ): Flowable<ResponseData<Any>>

    /**
     * Posts one registration per call, so entering several cars takes one request per record.
     */
    @POST("/roadpark/inout/wareInput")
    fun saveCheckCarRegistration(
        @Body params: CheckCarRegistrationParams?
    ): Flowable<ResponseData<Any>>

    /**
     * state is passed through as plain text; setCheckOrClear uses a query of the same name.
     */
    @GET("/roadpark/inout/waregetStaticRecord")
    fun getCheckQueryList(
        @Query("parkId") parkId: String?, @Query("state") state: String?
    ): Flowable<ResponseData<List<CheckQueryListEntity>>>

    /**
     * Returns a single CheckInfoEntity for the park, whereas getCheckQueryList returns rows
     * filtered by state.
     */
    @GET("/roadpark/inout/getWareTotal")
    fun getCheckInfo(
        @Query("parkId") parkId: String?
    ): Flowable<ResponseData<CheckInfoEntity>>

    /**
     * All four values are nullable queries, and Retrofit leaves out any null one, so a call can go
     * out with only some of them set.
     */
    @GET("/roadpark/inout/warePlate")
    fun setCheckOrClear(
        @Query("parkId") parkId: String?,
        @Query("state") state: String?,
        @Query("recordId") recordId: String?,
        @Query("plateNumber") plateNumber: String?
    ): Flowable<ResponseData<Any>>

    /**
     * realInNum is typed as a String, so the caller must convert a numeric count to text before
     * the call.
     */
    @GET("/roadpark/inout/updateParkNum")
    fun updateParkNum(
        @Query("parkId") parkId: String?,
        @Query("realInNum") realInNum: String?,
        @Query("operatorId") operatorId: String?
    ): Flowable<ResponseData<Any>>

    /**
     * 盘点管理----------------------------------------------------------------------------------------end
     */
}
