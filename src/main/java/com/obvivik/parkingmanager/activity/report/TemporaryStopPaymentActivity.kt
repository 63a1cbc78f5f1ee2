/*
 * Lists temporary-parking payment records one page at a time for the park and user ids saved in
 * shared preferences, filtered by the plate text in the search field. Each edit of the search
 * field calls onLoad as a non-load-more load. onLoad turns the base class's item offset into a
 * page number and sends it to ReportService together with the filters. Before handing the returned
 * page to onLoadSuccess, it stamps the page with that same offset.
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
import com.obvivik.parkingmanager.adapter.TemporaryStopPaymentAdapter
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.entity.TemporaryStopPaymentEntity
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.service.ReportService

import kotlinx.android.synthetic.main.activity_temporary_stop_payment.*

/**
 * @Description:    临停缴费记录
 */
class TemporaryStopPaymentActivity : PullToRefreshActivity<TemporaryStopPaymentAdapter, TemporaryStopPaymentEntity>() {

    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, TemporaryStopPaymentActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun getToolbarTitle() = "临停缴费记录"

    override fun onCreateAdapter() = TemporaryStopPaymentAdapter(list)

    // Sets up the search field, makes every edit reload the list, and registers the row button ids
    // with the adapter.
    override fun onInit(savedInstanceState: Bundle?) {
        et_search.hint = "请输入车牌号"
        // The text input type brings up a keyboard with the letters a plate holds.
        et_search.inputType = InputType.TYPE_CLASS_TEXT
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each keystroke sends a new request with the whole current text, using the
                // non-load-more path.
                onLoad(false)
            }
        })
        adapter.addChildClickViewIds(R.id.tv_print, R.id.tv_modify_plate, R.id.tv_detail)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset is read once, before the request, and the callback captures it. This is how
        // the page that comes back is matched to the offset it was requested for.
        val start = listData.getPageStart(isLoadMore)
        ReportService.getTemporaryStopRecordsList(AccessRecordsParams().apply {
                // The page number starts at 1 and comes from the offset, with PAGE_NUMBER items per
                // page. For example, offset 0 gives page 1 and offset 40 gives page 3.
                current = start / Constant.PAGE_NUMBER + 1
                // The size must stay equal to the divisor used for current, or page numbers and
                // offsets would drift apart.
                size = Constant.PAGE_NUMBER
                parkId = SpUtils.getString("sp_park_id")
                userId = SpUtils.getString("sp_user_id")
                // An empty field sends an empty search key.
                searchKey = et_search.text.toString()
        })
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<TemporaryStopPaymentEntity>>() {
                    override fun onSucceed(t: ListData<TemporaryStopPaymentEntity>?) {
                        // A null body is ignored and the list is left unchanged.
                        t?.run {
                            // Inside run, the bare start still refers to the local offset, because
                            // locals take precedence over receiver members. So the page's own
                            // start field receives the requested offset before onLoadSuccess reads
                            // it.
                            this.start = start
                            onLoadSuccess(this)
                        }
                    }
                })
    }

    override fun onCreateContentResId() = R.layout.activity_temporary_stop_payment

}
