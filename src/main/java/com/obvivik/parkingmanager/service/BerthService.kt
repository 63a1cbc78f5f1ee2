/*
 * Wraps three BerthApi endpoints as Flowables: the berth list, scan-code payment, and a payment
 * status check by record id. Each call gets a Retrofit client for BASE_URL from HttpUtils, runs
 * the request on the IO scheduler and delivers results on the Android main thread.
 */
package com.obvivik.parkingmanager.service

import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.api.BerthApi
import com.obvivik.parkingmanager.entity.BerthManagerEntity
import com.obvivik.parkingmanager.entity.ResponseData
import com.obvivik.parkingmanager.entity.ScanCodeEntity
import com.obvivik.parkingmanager.params.BerthManagerParams
import com.obvivik.parkingmanager.params.BerthScanPayParams
import com.obvivik.parkingmanager.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 泊位管理
 */
object BerthService {

    /**
     * 泊位列表
     */
    fun getBerthList(params: BerthManagerParams?): Flowable<ResponseData<List<BerthManagerEntity>>> {
        // HttpUtils.retrofit and create run on every call with BASE_URL read each time, and
        // nothing is sent until the Flowable is subscribed.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(BerthApi::class.java)
                .getBerthList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 扫码支付取车
     */
    fun scanCodePay(params: BerthScanPayParams?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(BerthApi::class.java)
                .scanCodePay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询扫码支付取车支付状态
     */
    fun checkOnlinePay(ioRecordId: String?): Flowable<ResponseData<ScanCodeEntity>> {
        // Each subscription sends one status request and then completes, so repeated checks need
        // repeated subscriptions.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(BerthApi::class.java)
                .checkOnlinePay(ioRecordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
