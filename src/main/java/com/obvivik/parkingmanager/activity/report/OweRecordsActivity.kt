/*
 * Lists unpaid parking records one page at a time, filtered by a plate search key. Each edit of
 * the search box reloads from the first page. onLoad asks listData for the row offset of the page
 * it needs, turns that offset into a page number for the request, and puts the same offset on the
 * response before giving it to onLoadSuccess. The print, modify-plate and detail views in each row
 * are registered with the adapter as child click targets.
 */
package com.obvivik.parkingmanager.activity.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.zhimadi.android.common.ui.view.ClearEditText
import cn.zhimadi.android.common.util.SpUtils

import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.OweRecordsAdapter
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.entity.OweRecordsEntity
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.service.ReportService

/**
 * 欠费记录
 */
class OweRecordsActivity : PullToRefreshActivity<OweRecordsAdapter, OweRecordsEntity>() {

    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, OweRecordsActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun getToolbarTitle(): CharSequence? {
        return "欠费记录"
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_owe_records
    }

    override fun onCreateAdapter(): OweRecordsAdapter {
        return OweRecordsAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<ClearEditText>(R.id.et_search).hint = "请输入车牌号"
        // Uses the text keyboard, as plates hold letters and regional characters.
        findViewById<ClearEditText>(R.id.et_search).inputType = InputType.TYPE_CLASS_TEXT
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every change, including clearing the box, sends a new first-page request using
                // the current text as searchKey.
                onLoad(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Registering these ids lets clicks on these child views in a row reach the adapter's
        // child click listener.
        adapter.addChildClickViewIds(R.id.tv_print, R.id.tv_modify_plate, R.id.tv_detail)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset depends on isLoadMore, and the same value is used both for the page number
        // and for the start set on the response below.
        val start = listData.getPageStart(isLoadMore)

        val params = AccessRecordsParams()
        // Turns the row offset into a 1-based page number. For example, start 40 gives page 3.
        params.current = start / Constant.PAGE_NUMBER + 1
        params.size = Constant.PAGE_NUMBER
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        params.searchKey = findViewById<ClearEditText>(R.id.et_search).text.toString()

        ReportService.getOweRecordsList(params).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy<ListData<OweRecordsEntity>>())
            .subscribe(object : HttpObserver<ListData<OweRecordsEntity>>() {
                override fun onSucceed(data: ListData<OweRecordsEntity>?) {
                    data?.let {
                        // The offset of the request is put on the result before onLoadSuccess gets
                        // it.
                        it.start = start
                        onLoadSuccess(it)
                    }
                }
            })
    }
}
