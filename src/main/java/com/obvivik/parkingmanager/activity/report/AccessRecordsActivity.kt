/*
 * Lists entry and exit records page by page with pull-to-refresh, filtered by the plate typed into
 * the search box. onLoad turns the list's current offset into a page request, adds the stored park
 * and user ids and the search text, and calls ReportService.getInOutRecordsList. The request is
 * composed with ResponseTransformer and bindUntilDestroy before subscribing. Each returned
 * ListData page is stamped with the requesting offset before onLoadSuccess takes it.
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
import cn.zhimadi.android.common.util.SpUtils

import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.AccessRecordsAdapter
import com.obvivik.parkingmanager.entity.AccessRecordsEntity
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.service.ReportService

import kotlinx.android.synthetic.main.activity_access_records.*

/**
 * 进出记录
 */
class AccessRecordsActivity :
    PullToRefreshActivity<AccessRecordsAdapter, AccessRecordsEntity>() {
    override fun getToolbarTitle() = "进出记录"

    override fun onCreateContentResId(): Int = R.layout.activity_access_records

    // The adapter wraps the base class's list, the same list onLoadSuccess results are shown from.
    override fun onCreateAdapter(): AccessRecordsAdapter = AccessRecordsAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        et_search.hint = "请输入车牌号"
        et_search.inputType = InputType.TYPE_CLASS_TEXT
        // No debounce: each keystroke in the search box triggers its own request.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A search change is a refresh, not a load-more, so paging restarts from the first
                // page for the new key.
                onLoad(false)
            }

        })
        // Child clicks on print, image and detail views are registered here but handled by the
        // inherited onItemChildClick.
        adapter.addChildClickViewIds(R.id.tv_print, R.id.iv_image, R.id.tv_detail)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset is captured in the closure so the response is tagged with the page it
        // answers, not the list's state when it arrives.
        val start = listData.getPageStart(isLoadMore)
        val params = AccessRecordsParams()
        // Pages are 1-based with PAGE_NUMBER rows each: offset 0 gives page 1, offset 20 gives
        // page 2.
        params.current = start / Constant.PAGE_NUMBER + 1
        params.size = Constant.PAGE_NUMBER
        // The ids are fetched from SpUtils at request time rather than cached in the activity.
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        params.searchKey = et_search.text.toString()
        ReportService.getInOutRecordsList(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<AccessRecordsEntity>>() {
                override fun onSucceed(t: ListData<AccessRecordsEntity>?) {
                    // Null results are ignored, leaving the current rows in place.
                    if (t != null) {
                        // The offset from the server's reply is replaced by the one this request
                        // used.
                        t.start = start
                        onLoadSuccess(t)
                    }
                }
            })
    }

    companion object {
        /**
         * A null activity makes the call a no-op apart from building the Intent.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, AccessRecordsActivity::class.java)
            activity?.startActivity(intent)
        }
    }


}
