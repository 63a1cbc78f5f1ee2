/*
 * Exposes ReportApi queries as Flowables. These cover vehicles on site, plate number updates,
 * entry/exit and abnormal exit records, temporary-stop payments, arrears, call records, and duty,
 * daily and monthly statistics. Every method has the same shape: get a Retrofit client for
 * BASE_URL through HttpUtils, create the ReportApi proxy and forward the arguments unchanged. It
 * then subscribes on the IO scheduler and observes on the Android main thread, so callers can
 * update views directly when results arrive.
 */
package com.obvivik.parkingmanager.service

import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.api.ReportApi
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
import com.obvivik.parkingmanager.utils.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object ReportService {

    /**
     * 在场车辆列表
     */
    fun getPresentCarList(parkId: String?, userId: String?, searchKey: String?): Flowable<ResponseData<List<PresentCarEntity>>> {
        // The three ids are passed on unchanged, nulls included, and the result is a plain list,
        // not a paged ListData.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getPresentCarList(parkId, userId, searchKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 更新车牌号
     */
    fun updatePlateNumber(params: CarNumberModifyParams): Flowable<ResponseData<Any>> {
        // The response body is typed Any, so callers cast it if they need its content.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .updatePlateNumber(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 出入场记录
     */
    fun getInOutRecordsList(params: AccessRecordsParams): Flowable<ResponseData<ListData<AccessRecordsEntity>>> {
        // The entry/exit, abnormal exit, temporary-stop and arrears queries all take
        // AccessRecordsParams and return paged ListData results; only the row type and endpoint
        // differ.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getInOutRecordsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 异常出场记录
     */
    fun getAbnormalOutList(params: AccessRecordsParams): Flowable<ResponseData<ListData<AccessRecordsEntity>>> {
        // Takes the same parameters as getInOutRecordsList and returns the same
        // AccessRecordsEntity rows from a separate endpoint.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getAbnormalOutList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 临停自缴列表
     */
    fun getTemporaryStopRecordsList(params: AccessRecordsParams): Flowable<ResponseData<ListData<TemporaryStopPaymentEntity>>> {
        // Rows are TemporaryStopPaymentEntity instead of access records.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getTemporaryStopRecordsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 欠费记录
     */
    fun getOweRecordsList(params: AccessRecordsParams): Flowable<ResponseData<ListData<OweRecordsEntity>>> {
        // Rows are OweRecordsEntity, wrapped in the same ListData as the other record lists.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getOweRecordsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 呼叫管理
     */
    fun getCallRecordsList(params: AccessRecordsParams): Flowable<ResponseData<List<CallRecordsEntity>>> {
        // Shares AccessRecordsParams with the record lists, but its result is a plain List, not a
        // ListData wrapper.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getCallRecordsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 值班统计
     */
    fun getDutyStatisticsData(params: DayStatisticsParams): Flowable<ResponseData<List<DutyStatisticsEntity>>> {
        // Duty statistics reuse DayStatisticsParams, but their rows are DutyStatisticsEntity
        // instead of DayStatisticsEntity.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getDutyStatisticsData(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 日统计
     */
    fun getDayStatisticsList(params: DayStatisticsParams): Flowable<ResponseData<List<DayStatisticsEntity>>> {
        // Day and month statistics take the same params and return the same DayStatisticsEntity
        // rows, so the endpoint called, not the params, chooses the period.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getDayStatisticsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 月统计
     */
    fun getMonthStatisticsList(params: DayStatisticsParams): Flowable<ResponseData<List<DayStatisticsEntity>>> {
        // Monthly counterpart of getDayStatisticsList, identical except for the ReportApi method
        // called.
        return HttpUtils.retrofit(MyApplication.BASE_URL)
                .create(ReportApi::class.java)
                .getMonthStatisticsList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
