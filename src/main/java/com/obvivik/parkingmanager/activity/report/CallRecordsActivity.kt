/*
 * Shows the user's call records in a single unpaged list and opens a call screen for records not
 * yet dealt with. onLoad sends only the stored user id to ReportService.getCallRecordsList and
 * passes the whole returned list to onLoadSuccess, whatever isLoadMore is. Taps on a row's state
 * view reach onItemChildClick. When the record's dealState is "0" and it has an id,
 * onItemChildClick opens RTC2Activity with that id.
 */
package com.obvivik.parkingmanager.activity.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.rtc.RTC2Activity
import com.obvivik.parkingmanager.adapter.CallRecordsAdapter
import com.obvivik.parkingmanager.entity.CallRecordsEntity
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.service.ReportService

/**
 * 呼叫记录
 */
class CallRecordsActivity : ListActivity<CallRecordsAdapter, CallRecordsEntity>() {
    override fun getToolbarTitle() = "呼叫记录"

    override fun onCreateContentResId(): Int = R.layout.activity_call_records

    override fun onCreateAdapter(): CallRecordsAdapter {
        return CallRecordsAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {


        // Only the state view is registered, so it is the only view in a row that reaches
        // onItemChildClick.
        adapter.addChildClickViewIds(R.id.tv_state)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Only userId is set; the paging and search fields of the shared params type are left
        // unset.
        val params = AccessRecordsParams()
        params.userId = SpUtils.getString("sp_user_id")
        ReportService.getCallRecordsList(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<CallRecordsEntity>>() {
                override fun onSucceed(t: List<CallRecordsEntity>?) {
                    // A null list is skipped and the shown records stay as they were.
                    if (t != null) {
                        onLoadSuccess(t)
                    }
                }
            })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The inherited handler runs before the record check.
        super.onItemChildClick(adapter, view, position)
        // The cast relies on the adapter being built over a list of CallRecordsEntity.
        val item = adapter.getItem(position) as CallRecordsEntity
        // Taps on records in any other state do nothing.
        if (item.dealState == "0") {
            // A null or empty recordId shows a toast and returns, so the call screen never opens
            // without an id.
            if (item.recordId.isNullOrEmpty()) {
                ToastUtils.show("房间号不能为空")
                return
            }
            val intent = Intent(this, RTC2Activity::class.java)

            // The id is passed under the "recordId" extra key.
            intent.putExtra("recordId", item.recordId)

            startActivity(intent)
        }

    }

    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, CallRecordsActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
