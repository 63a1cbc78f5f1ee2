/*
 * Declares Retrofit calls for handheld login, plate-recognition authorization, and the user's park
 * list with park sign-in and sign-out. It also covers password change, account removal, month-card
 * plates and events, gate device info, device-room handling, and version and platform
 * configuration. Unlike the park calls, every parameter here is non-null, so Kotlin callers must
 * supply each body and query value and none is ever dropped from a request. Each result is a
 * Flowable of ResponseData, sent on subscription. Calls whose reply carries no typed payload use
 * Any.
 */
package com.obvivik.parkingmanager.api

import com.obvivik.parkingmanager.entity.CallRecordsEntity
import com.obvivik.parkingmanager.entity.EventInfoEntity
import com.obvivik.parkingmanager.entity.GateInfoEntity
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.entity.LoginEntity
import com.obvivik.parkingmanager.entity.MonthPlateInfoEntity
import com.obvivik.parkingmanager.entity.ParkListEntity
import com.obvivik.parkingmanager.entity.ParkListParams
import com.obvivik.parkingmanager.entity.PlateKnowAuthEntity
import com.obvivik.parkingmanager.entity.PlatformInfoEntity
import com.obvivik.parkingmanager.entity.ResponseData
import com.obvivik.parkingmanager.entity.SignTokenParkEntity
import com.obvivik.parkingmanager.entity.UpdateInfoEntity
import com.obvivik.parkingmanager.params.AccountRemoveParams
import com.obvivik.parkingmanager.params.CarNumberModifyParams
import com.obvivik.parkingmanager.params.GateInfoParams
import com.obvivik.parkingmanager.params.LoginParams
import com.obvivik.parkingmanager.params.ModifyPwdParams
import com.obvivik.parkingmanager.params.MonthPlateInfoParams
import com.obvivik.parkingmanager.params.RoomExitParams
import com.obvivik.parkingmanager.params.SignTokenParkParams

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Describe: 用户相关接口
 */
interface UserApi {
    /**
     * LoginParams is also the body type of checkRemoveAccount, so the same credentials object can
     * serve both login and the removal check.
     */
    @POST("/road/inout/pdaLogin")
    fun login(
        @Body params: LoginParams
    ): Flowable<ResponseData<LoginEntity>>

    /**
     * A GET that places the device's imei and androidId in the query string, so both values appear
     * in the request URL.
     */
    @GET("/road/inout/getPlateKnowAuth")
    fun getPlateKnowAuth(
        @Query("imei") imei: String,
        @Query("androidId") androidId: String
    ): Flowable<ResponseData<PlateKnowAuthEntity>>

    /**
     * 获取用户停车场列表
     */
    @POST("/road/inout/getUserParkList")
    fun getUserParkList(
        @Body params: ParkListParams
    ): Flowable<ResponseData<ListData<ParkListEntity>>>

    /**
     * 签到停车场
     */
    @POST("/road/inout/signInPark")
    fun signTokenPark(
        @Body params: SignTokenParkParams
    ): Flowable<ResponseData<SignTokenParkEntity>>

    /**
     * Nothing in this interface ties removeAccount to checkRemoveAccount, so any check before
     * removal must be ordered by the caller.
     */
    @POST("/road/inout/removeAccount")
    fun removeAccount(
        @Body params: AccountRemoveParams
    ): Flowable<ResponseData<Any>>

    /**
     * The result is Any, so success has to be read from the ResponseData wrapper itself rather
     * than from a typed payload.
     */
    @POST("/road/inout/updatePwd")
    fun updatePwd(
        @Body params: ModifyPwdParams
    ): Flowable<ResponseData<Any>>

    /**
     * 用户签退
     */
    @POST("/wirepark/inout/signOutUser")
    fun signOutUser(
        @Body params: SignTokenParkParams
    ): Flowable<ResponseData<Any>>

    /**
     * 月卡车信息查询
     */
    @POST("/cloudplate/opera/getMonthPlateInfo")
    fun getMonthPlateInfo(
        @Body params: MonthPlateInfoParams
    ): Flowable<ResponseData<List<MonthPlateInfoEntity>>>

    /**
     * 修改车牌信息
     */
    @POST("/cloudplate/opera/upatePlateInfo")
    fun updatePlateInfo(
        @Body params: CarNumberModifyParams
    ): Flowable<ResponseData<Any>>

    /**
     * 获取事件列表
     */
    @POST("/cloudplate/opera/getEvent")
    fun getEvent(
        @Body params: MonthPlateInfoParams
    ): Flowable<ResponseData<List<EventInfoEntity>>>

    /**
     * 获取通道设备信息
     */
    @POST("/cloudplate/seat/getAppGateInfo")
    fun getAppGateInfo(
        @Body params: GateInfoParams
    ): Flowable<ResponseData<GateInfoEntity>>

    /**
     * 创建设备房间
     */
    @POST("/cloudplate/app/createDeviceRoom")
    fun createDeviceRoom(
        @Body params: RoomExitParams
    ): Flowable<ResponseData<CallRecordsEntity>>

    /**
     * 取消设备房间
     */
    @POST("/cloudplate/app/cancelDeviceRoom")
    fun cancelDeviceRoom(
        @Body params: RoomExitParams
    ): Flowable<ResponseData<Any>>

    /**
     * 完成房间
     */
    @POST("/cloudplate/app/completeRoom")
    fun completeRoom(
        @Body params: RoomExitParams
    ): Flowable<ResponseData<Any>>

    /**
     * 接收房间
     */
    @POST("/cloudplate/app/receiveRoom")
    fun receiveRoom(
        @Body params: RoomExitParams
    ): Flowable<ResponseData<Any>>

    /**
     * 检测账号能否注销
     */
    @POST("/road/inout/checkRemoveAccount")
    fun checkRemoveAccount(
        @Body checkLoginParams: LoginParams
    ): Flowable<ResponseData<Any>>

    /**
     * 获取最新版本信息
     */
    @GET("/road/pdaPlatformInfo/getLastVersion")
    fun getUpdateInfo(
        @Query("platformCode") platformCode: String, @Query("imei") imei: String,
        @Query("posType") posType: String, @Query("version") version: String
    ): Flowable<ResponseData<UpdateInfoEntity>>

    /**
     * 获取配置信息
     */
    @GET("/road/pdaPlatformInfo/platformInfo")
    fun getPlatformInfo(
        @Query("platformCode") platformCode: String, @Query("imei") imei: String
    ): Flowable<ResponseData<PlatformInfoEntity>>
}
