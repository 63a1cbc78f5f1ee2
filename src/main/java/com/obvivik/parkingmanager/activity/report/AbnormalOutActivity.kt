/*
 * Shows the abnormal-release report as a pull-to-refresh list of access records. The base list
 * activity calls onLoad for both refresh and load-more. onLoad builds an AccessRecordsParams from
 * the list's page offset, the park and user ids held in SpUtils and the search box text, and sends
 * it through ReportService.getAbnormalOutList. The returned page is stamped with the offset it was
 * asked for and handed to onLoadSuccess. Every edit of the search box starts a new load from the
 * first page.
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
import com.obvivik.parkingmanager.adapter.AbnormalOutAdapter
import com.obvivik.parkingmanager.entity.AccessRecordsEntity
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.service.ReportService

import kotlinx.android.synthetic.main.activity_abnormal_out.*

/**
 * 异常放行
 */
class AbnormalOutActivity :
    PullToRefreshActivity<AbnormalOutAdapter, AccessRecordsEntity>() {
    // Loads pages of PAGE_NUMBER rows from the abnormal-release list, filtered by the search box
    // and the stored park and user.
    override fun getToolbarTitle() = "异常放行"

    override fun onCreateContentResId(): Int = R.layout.activity_abnormal_out

    // The adapter is given the inherited list, so it shows the same rows the base class manages.
    override fun onCreateAdapter(): AbnormalOutAdapter = AbnormalOutAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        et_search.hint = "请输入车牌号"
        et_search.inputType = InputType.TYPE_CLASS_TEXT
        // Every text change fires a request and nothing delays them, so typing a plate sends one
        // request per keystroke.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // False asks for a refresh rather than a load-more, so results for the new search
                // key start from the first page.
                onLoad(false)
            }

        })
        // Taps on the print, image and detail views in a row go to the base class's child-click
        // handling, since this activity does not override it.
        adapter.addChildClickViewIds(R.id.tv_print, R.id.iv_image, R.id.tv_detail)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset is read before the request and captured by the observer, so each response is
        // stamped with the offset of its own request even if another load starts meanwhile.
        val start = listData.getPageStart(isLoadMore)
        val params = AccessRecordsParams()
        // Pages count from 1 and hold PAGE_NUMBER rows, so offset 0 asks page 1 and offset 40 asks
        // page 3.
        params.current = start / Constant.PAGE_NUMBER + 1
        params.size = Constant.PAGE_NUMBER
        // Park and user ids are read again on every load, so a change to them takes effect on the
        // next refresh or search.
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        params.searchKey = et_search.text.toString()
        ReportService.getAbnormalOutList(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<AccessRecordsEntity>>() {
                override fun onSucceed(t: ListData<AccessRecordsEntity>?) {
                    // A null page is dropped: onLoadSuccess is not called and the list keeps its
                    // rows.
                    if (t != null) {
                        // Any start the server sent is overwritten with the requesting offset.
                        t.start = start
                        onLoadSuccess(t)
                    }
                }
            })
    }

    companion object {
        /**
         * With a null activity the Intent is still built, but nothing is started.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, AbnormalOutActivity::class.java)
            activity?.startActivity(intent)
        }
    }

}
