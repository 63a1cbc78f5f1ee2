/*
 * Exposes the app's backend calls as RxJava Flowables for UI code to subscribe to. Every method
 * follows one pipeline: build a Retrofit client from HttpUtils against MyApplication.BASE_URL,
 * create the UserApi proxy, call the matching endpoint, then set threading so upstream work runs
 * on the io scheduler and results arrive on the Android main thread. The object holds no state of
 * its own, and no method depends on another having been called first. Errors come through the
 * Flowable's onError path, since nothing here catches them.
 */
package com.obvivik.parkingmanager.service

import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.api.UserApi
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
import com.obvivik.parkingmanager.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A Kotlin object is one shared instance, so callers use UserService.method directly; nothing is
 * stored between calls.
 */
object UserService {



         /**
          * Sends platformCode and imei as given, with no checks, so blank or malformed values
          * reach the server unchanged.
          */
         fun getPlatformInfo(
                platformCode: String,
                 imei:String
        ): Flowable<ResponseData<PlatformInfoEntity>> {

            // The client and proxy are requested from HttpUtils on every call; reuse between calls
            // depends on HttpUtils, not on this method.
            return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(UserApi::class.java)
                .getPlatformInfo(platformCode,imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * The login result is returned to the subscriber only; nothing here stores any session data
     * from LoginEntity.
     */
    fun login(params: LoginParams): Flowable<ResponseData<LoginEntity>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL).create(UserApi::class.java)
            .login(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }



    /**
     * Shares SignTokenParkParams with signOutUser, so one params object built by a caller can
     * serve both requests.
     */
    fun signTokenPark(params: SignTokenParkParams): Flowable<ResponseData<SignTokenParkEntity>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .signTokenPark(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }
    /**
     * The reply payload is typed Any, so callers get no typed body and can read only the wrapper
     * fields of ResponseData.
     */
    fun updatePwd(params: ModifyPwdParams): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .updatePwd(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }
    /**
     * Like updatePwd, the reply is ResponseData<Any>; callers see success or failure but get no
     * typed data.
     */
    fun signOutUser(
        params: SignTokenParkParams
    ): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java).signOutUser(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }


    /**
     * The four strings go to getUpdateInfo in the same order they are declared here, so changing
     * this order changes the request.
     */
    fun getUpdateInfo(
        platformCode: String,
        imei: String,
        posType: String,
        version: String
    ): Flowable<ResponseData<UpdateInfoEntity>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java).getUpdateInfo(platformCode,imei,posType,version)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }



    /**
     * The result is ListData<ParkListEntity> inside ResponseData, so callers unwrap two layers to
     * reach the items.
     */
    fun getUserParkList(
        params: ParkListParams
    ): Flowable<ResponseData<ListData<ParkListEntity>>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .getUserParkList(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Takes imei and androidId as plain strings; no fallback is chosen here when either is empty.
     */
    fun getPlateKnowAuth(
      imei: String,androidId: String
    ): Flowable<ResponseData<PlateKnowAuthEntity>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .getPlateKnowAuth(imei,androidId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * completeRoom, receiveRoom, createDeviceRoom and cancelDeviceRoom all take RoomExitParams;
     * only the endpoint called differs.
     */
    fun completeRoom(
        params: RoomExitParams
    ): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .completeRoom(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Same pipeline as completeRoom, calling UserApi.receiveRoom instead; the reply body is
     * likewise untyped.
     */
    fun receiveRoom(
        params: RoomExitParams
    ): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .receiveRoom(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Returns a single GateInfoEntity in the wrapper, unlike the list-returning queries below.
     */
    fun getAppGateInfo(
        params: GateInfoParams
    ): Flowable<ResponseData<GateInfoEntity>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .getAppGateInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Sends CarNumberModifyParams and returns an untyped reply, so success is read from the
     * wrapper alone.
     */
    fun updatePlateInfo(
        params: CarNumberModifyParams
    ): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .updatePlateInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Yields a plain List of MonthPlateInfoEntity, with no ListData paging wrapper as
     * getUserParkList has.
     */
    fun getMonthPlateInfo(
        params: MonthPlateInfoParams
    ): Flowable<ResponseData<List<MonthPlateInfoEntity>>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .getMonthPlateInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Reuses MonthPlateInfoParams from getMonthPlateInfo, so one params object can drive both
     * queries.
     */
    fun getEvent(
        params: MonthPlateInfoParams
    ): Flowable<ResponseData<List<EventInfoEntity>>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .getEvent(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }
    /**
     * Takes LoginParams rather than AccountRemoveParams, so the credentials object used for login
     * also fits this request.
     */
    fun checkRemoveAccount(
        params: LoginParams
    ): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .checkRemoveAccount(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A separate request from checkRemoveAccount; nothing here makes this call wait for that one
     * or check its result.
     */
    fun removeAccount(
        params: AccountRemoveParams
    ): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .removeAccount(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Of the room calls, this is the only one with a typed reply, a CallRecordsEntity.
     */
    fun createDeviceRoom(
        params:RoomExitParams
    ): Flowable<ResponseData<CallRecordsEntity>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .createDeviceRoom(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unsubscribing only stops delivery to the caller; it does not reverse a request the server
     * has already handled.
     */
    fun cancelDeviceRoom(params: RoomExitParams): Flowable<ResponseData<Any>> {

        return HttpUtils.retrofit(MyApplication.BASE_URL)
            .create(UserApi::class.java)
            .cancelDeviceRoom(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
