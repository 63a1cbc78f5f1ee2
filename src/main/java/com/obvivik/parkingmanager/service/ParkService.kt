/*
 * Wraps each ParkApi endpoint in a one-call function that returns an RxJava Flowable of a
 * ResponseData envelope, so screens can request parking data without touching Retrofit or threads.
 * Every function follows the same path. It asks HttpUtils for a Retrofit instance bound to
 * MyApplication.BASE_URL and creates a ParkApi proxy from it. It then calls the matching endpoint
 * with its arguments unchanged, runs the work on the io scheduler and delivers results on the
 * Android main thread. The code keeps no state between calls and imposes no call order; only image
 * builds its request body itself.
 */
package com.obvivik.parkingmanager.service

import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.api.ParkApi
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
import com.obvivik.parkingmanager.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Singleton with no fields; each function reads MyApplication.BASE_URL and builds the ParkApi
 * proxy anew on every call, so nothing is carried from one call to the next.
 */
object ParkService {

    /**
     * Returns a cold Flowable: no request is sent until a subscriber attaches, and each new
     * subscription repeats the request. subscribeOn(io) keeps the network call off the main
     * thread, and observeOn(mainThread) lets onNext and onError touch views directly. A null
     * params is passed to ParkApi unchanged, with no check here.
     */
    fun getParkBitNum(params: ParkBitNumParams?): Flowable<ResponseData<ParkBitNumEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getParkBitNum(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same scheduling as getParkBitNum; parkId is forwarded as given, null included, and the list
     * arrives inside ResponseData rather than bare.
     */
    fun getDayIncomeAnalysisData(parkId: String?): Flowable<ResponseData<List<DayReleaseAnalysisEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getDayIncomeAnalysisData(parkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Shares its return type with getDayIncomeAnalysisData; the two differ only in which ParkApi
     * method they call, so both fill the same DayReleaseAnalysisEntity model.
     */
    fun getDayReleaseAnalysisData(parkId: String?): Flowable<ResponseData<List<DayReleaseAnalysisEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getDayReleaseAnalysisData(parkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the two analysis calls above, this one yields a single DayAnalysisFlowEntity rather
     * than a list.
     */
    fun getDayAnalysisFlowData(parkId: String?): Flowable<ResponseData<DayAnalysisFlowEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getDayAnalysisFlowData(parkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * saveCarOut and the three saveWire functions below take the same CarRoadOutParams and return
     * the same CarEntryEntity; in this object they differ only in the ParkApi endpoint invoked, so
     * picking the right one is up to the caller.
     */
    fun saveCarOut(params: CarRoadOutParams?): Flowable<ResponseData<CarEntryEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .saveCarOut(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Because observeOn(mainThread) comes last, a failure such as a network error also arrives on
     * the main thread; subscribing without an onError handler sends it to RxJava's global error
     * handler instead.
     */
    fun saveWireCarOut(params: CarRoadOutParams?): Flowable<ResponseData<CarEntryEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .saveWireCarOut(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same wiring as saveWireCarOut; nothing here validates params, so the caller must fill it
     * completely before subscribing.
     */
    fun saveWireCarOutCash(params: CarRoadOutParams?): Flowable<ResponseData<CarEntryEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .saveWireCarOutCash(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each subscription sends the request again, so a retry operator added by a caller resends the
     * same params.
     */
    fun saveWireCarOutFee(params: CarRoadOutParams?): Flowable<ResponseData<CarEntryEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .saveWireCarOutFee(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * parkId may be null and is forwarded as is; this function does not decide how a missing park
     * is treated.
     */
    fun getCarModelList(parkId: String?): Flowable<ResponseData<List<CarModelSelectEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getCarModelList(parkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same pattern as getCarModelList, typed to CarTypeSelectEntity items.
     */
    fun getCarTypeList(parkId: String?): Flowable<ResponseData<List<CarTypeSelectEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getCarTypeList(parkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Compare getParkGateList below, which also takes a parkId but returns ChannelListEntity items
     * through a different endpoint.
     */
    fun getGateList(parkId: String?): Flowable<ResponseData<List<GateSelectEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getGateList(parkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * saveCarIn and saveCarInTwo accept the same CarRoadInParams and return CarEntryEntity; they
     * differ only in the ParkApi method they call.
     */
    fun saveCarIn(params: CarRoadInParams?): Flowable<ResponseData<CarEntryEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .saveCarIn(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The ParkApi proxy is created here separately, just as in saveCarIn; the two calls share
     * nothing inside this object.
     */
    fun saveCarInTwo(params: CarRoadInParams?): Flowable<ResponseData<CarEntryEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .saveCarInTwo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Uploads one image file as a multipart part and returns a String payload. The body objects
     * are built as soon as image is called, but the file contents are read only when the request
     * is written, after subscription on the io thread. The file must therefore still exist then.
     */
    fun image(file: File, parkingId: String?): Flowable<ResponseData<String>> {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        // The form field is named file, and the filename sent is File.name, which holds only the
        // last path segment without any parent directories.
        val body = MultipartBody.Part.createFormData("file", file.name, requestBody)
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .image(body, parkingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * getOutPayInfo, getPayInfoByPlate, getBerthOutPayInfo and getOutPayInfoByPlate all take
     * BerthOutDetailParams and return ExitDetailEntity; only the endpoint differs, so the same
     * params object can be sent to any of them.
     */
    fun getOutPayInfo(params: BerthOutDetailParams?): Flowable<ResponseData<ExitDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getOutPayInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same types as getOutPayInfo; only the ParkApi method differs.
     */
    fun getPayInfoByPlate(params: BerthOutDetailParams?): Flowable<ResponseData<ExitDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getPayInfoByPlate(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same types as getOutPayInfo; only the ParkApi method differs.
     */
    fun getBerthOutPayInfo(params: BerthOutDetailParams?): Flowable<ResponseData<ExitDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getBerthOutPayInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Last of the four exit-detail lookups, wired identically.
     */
    fun getOutPayInfoByPlate(params: BerthOutDetailParams?): Flowable<ResponseData<ExitDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getOutPayInfoByPlate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes plateNumber and then parkId, forwarded in that order; both are String?, so swapped
     * arguments would still compile.
     */
    fun getOweList(
        plateNumber: String?,
        parkId: String?
    ): Flowable<ResponseData<CarOweDetailEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getOweList(plateNumber,parkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Uses CarOweCashParams, the same type payCarOweCash and feeOweOrderPayStatus take, but
     * returns a typed CarOweScanPayEntity.
     */
    fun getSelectOweInfo(
        params: CarOweCashParams?
    ): Flowable<ResponseData<CarOweScanPayEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getSelectOweInfo(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * ResponseData<Any> leaves the payload untyped, so callers should not cast it without knowing
     * what the endpoint returns.
     */
    fun payCarOweCash(
        params: CarOweCashParams?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .payCarOweCash(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same params type and untyped result as payCarOweCash. To query again, a caller resubscribes
     * or calls this function again, and each subscription sends a new request.
     */
    fun feeOweOrderPayStatus(
        params: CarOweCashParams?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .feeOweOrderPayStatus(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns a single CarInfoEntity. As with the other functions here, network errors arrive
     * through onError on the main thread rather than being thrown to the caller.
     */
    fun getCarInfo(params: CarInfoQueryParams?): Flowable<ResponseData<CarInfoEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
                .getCarInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * setBatchFreeOut and setBatchOweOut both take parkId and then userId; both are String?, so
     * the compiler will not catch swapped arguments.
     */
    fun setBatchFreeOut(
        parkId: String?,
        userId: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .setBatchFreeOut(parkId,userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same shape as setBatchFreeOut; only the ParkApi endpoint differs.
     */
    fun setBatchOweOut(
        parkId: String?,
        userId: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .setBatchOweOut(parkId,userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns one CheckInfoEntity for the given park; parkId is not checked here.
     */
    fun getCheckInfo(
        parkId: String?
    ): Flowable<ResponseData<CheckInfoEntity>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getCheckInfo(parkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends CheckCarRegistrationParams as given and returns an untyped payload.
     */
    fun saveCheckCarRegistration(
        params: CheckCarRegistrationParams?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .saveCheckCarRegistration(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * setCheckBegin and setCheckEnd take the same parkId and operatorId pair. Nothing in this
     * object makes one run before the other, so any required order must be kept by the caller.
     */
    fun setCheckBegin(
        parkId: String?,
        operatorId: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .setCheckBegin(parkId,operatorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mirrors setCheckBegin with the same argument order.
     */
    fun setCheckEnd(
        parkId: String?,
        operatorId: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .setCheckEnd(parkId,operatorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * state is a free String? forwarded unchanged; no allowed values are checked here.
     */
    fun getCheckQueryList(
        parkId: String?,
        state: String?
    ): Flowable<ResponseData<List<CheckQueryListEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getCheckQueryList(parkId,state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Four String? arguments are forwarded by position as parkId, state, recordId and plateNumber.
     * The order must match ParkApi.setCheckOrClear exactly, since the types give no protection.
     */
    fun setCheckOrClear(
        parkId: String?,
        state: String?,
        recordId: String?,
        plateNumber: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .setCheckOrClear(parkId,state,recordId,plateNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * exitTime is a String? passed through as is; no date format is parsed or checked here.
     */
    fun setCheckBatchOut(
        parkId: String?,
        exitTime : String?,
        operatorId: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .setCheckBatchOut(parkId,exitTime,operatorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * realInNum is a String?, not a number, so any numeric check must happen before this call.
     */
    fun updateParkNum(
        parkId: String?,
        realInNum: String?,
        operatorId: String?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .updateParkNum(parkId,realInNum,operatorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * registerGate and signOutGate send the same ChannelRegisterParams shape to different
     * endpoints.
     */
    fun registerGate(
        params: ChannelRegisterParams?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .registerGate(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same params type as registerGate; the result payload is untyped.
     */
    fun signOutGate(
        params: ChannelRegisterParams?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .signOutGate(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes the same parkId as getGateList but returns ChannelListEntity items from another
     * endpoint.
     */
    fun getParkGateList(parkId:String?): Flowable<ResponseData<List<ChannelListEntity>>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .getParkGateList(parkId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Like every function here, it returns at once with an unsubscribed Flowable. Disposing the
     * subscription before the response arrives cancels the pending call and drops the result.
     */
    fun inOutGate(
        params: InOutGateParams?
    ): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL).create(ParkApi::class.java)
            .inOutGate(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
