/*
 * Shows the berths of the stored park in a two-column grid with three filter tabs and a search
 * box. Each load fetches the whole berth list for the park and user ids in preferences and keeps
 * in dataList only entries that pass the current tab. search then narrows dataList by the box text
 * and hands the result to the list base class through onLoadSuccess. Changing tabs reloads from
 * the server, while typing only re-filters dataList. Tapping a berth opens the exit detail screen
 * when it is occupied and the car entry screen otherwise.
 */
package com.obvivik.parkingmanager.activity.berth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.mvp.IPageView
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obvivik.parkingmanager.Constant.SP_PARK_ID
import com.obvivik.parkingmanager.Constant.SP_USER_ID
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.park.CarEntryActivity
import com.obvivik.parkingmanager.adapter.BerthManagerAdapter
import com.obvivik.parkingmanager.entity.BerthManagerEntity
import com.obvivik.parkingmanager.entity.TabEntity
import com.obvivik.parkingmanager.params.BerthManagerParams
import com.obvivik.parkingmanager.service.BerthService
import com.obvivik.parkingmanager.view.SpaceGridItemDecoration

import kotlinx.android.synthetic.main.activity_berth_manager.*

class BerthManagerActivity : ListActivity<BerthManagerAdapter, BerthManagerEntity>() {

    // Index of the selected tab, matching mTitles: 0 keeps every berth, 1 keeps berth_status "0",
    // 2 keeps active_status "1"; any other value keeps none.
    private var type: Int = 0

    private val mTitles = listOf("全部", "空车位", "待录入")

    private val mTabEntities = ArrayList<CustomTabEntity>()

    // Tab-filtered copy of the last server response; search reads from here in both of its
    // branches, so re-filtering by text needs no request.
    private var dataList = arrayListOf<BerthManagerEntity>()

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(this, 2)
    }

    override fun onCreateAdapter(): BerthManagerAdapter {
        return BerthManagerAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("泊位管理")
        recyclerView.addItemDecoration(
            SpaceGridItemDecoration(
                2, UiUtils.dp2px(this@BerthManagerActivity, 10f), true
            )
        )
        // 初始化筛选标签
        for (index in 0 until mTitles.size) {
            mTabEntities.add(TabEntity(mTitles[index], 0, 0))
        }
        tb_layout.setTabData(mTabEntities)
        // Tab 0 matches the initial value of type, so the first load shows all berths.
        tb_layout.setCurrentTab(0)

        tb_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                type = position
                // A tab change requests the list again rather than re-filtering dataList, because
                // the tab filter is applied only inside onSucceed.
                onLoad(false)
            }

            override fun onTabReselect(position: Int) {}
        })
        et_search.hint = "请输入泊位号/车牌号"
        et_search.inputType = InputType.TYPE_CLASS_TEXT
        // Each text change re-runs search on the already loaded dataList without a network
        // request.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                search()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Each call requests the complete list for the stored park and user, and the response
        // replaces dataList rather than adding to it.
        val params = BerthManagerParams()
        params.parkId = SpUtils.getString(SP_PARK_ID)
        params.userId = SpUtils.getString(SP_USER_ID)
        BerthService.getBerthList(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<BerthManagerEntity>>() {
                override fun showPageView(): IPageView {
                    return pageView
                }

                override fun onSucceed(entity: List<BerthManagerEntity>?) {
                    // Cleared first so a reload or tab switch replaces the old results; a null
                    // response leaves dataList empty, and search then shows an empty list.
                    dataList.clear()
                    entity?.let {
                        it.forEach { item ->
                            if (type == 0) {// 全部
                                dataList.add(item)
                            } else if (type == 1) {// 空车位
                                // Status values are compared as strings, so any berth_status other
                                // than exactly "0" is left out of this tab.
                                if (item.berth_status == "0") {
                                    dataList.add(item)
                                }
                            } else if (type == 2) {// 待录入
                                if (item.active_status == "1") {
                                    dataList.add(item)
                                }
                            }
                        }
                    }
                    // Re-applies the current search text, so a reload while text is in the box
                    // still shows only matching berths.
                    search()
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = adapter.getItem(position) as BerthManagerEntity
        // Only berth_status "1" opens the exit detail; every other value, including "0", goes to
        // CarEntryActivity.
        if (item.berth_status == "1") {
            ExitDetailActivity.start(
                this, item.park_id, item.platenumber, item.guid, item.RecordID
            )
        } else {
            CarEntryActivity.start(
                this, 1, item.park_id, item.berth_code, item.guid, item.RecordID
            )
        }
    }

    private fun search() {
        // With an empty box, all of dataList is shown. Otherwise a filtered copy is shown and
        // dataList is left whole for later searches. Example: the text "a1" matches berth code
        // "B-A12", because both sides are lower-cased first.
        if (et_search.text.isNullOrEmpty()) {
            onLoadSuccess(dataList)
        } else {
            // A berth matches if the lower-cased search text appears in its lower-cased plate number
            // or berth code. A null field never matches.
            val searchList = dataList.filter {
                (it.platenumber?.toLowerCase()?.contains(et_search.text.toString().toLowerCase()) == true)
                        || (it.berth_code?.toLowerCase()?.contains(et_search.text.toString().toLowerCase()) == true)
            }
            onLoadSuccess(searchList.toMutableList())
        }
    }

    companion object {
        /**
         * Starts the screen with no extras; the park and user are read from preferences in onLoad
         * instead.
         */
        fun start(
            context: Context?
        ) {
            val intent = Intent(context, BerthManagerActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_berth_manager
    }
}
