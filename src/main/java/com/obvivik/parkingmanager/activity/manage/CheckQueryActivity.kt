/*
 * Lists the park's records for a counting query, filtered by tab, and lets the user mark or clear
 * a single row. The state field holds the filter sent to getCheckQueryList. Selecting a tab
 * rewrites state and reloads the list. Tapping a row's tv_check child opens a confirmation dialog.
 * Its action depends on the row's checkFlag, and confirming it calls setCheckOrClear. On success
 * the list reloads with the current filter. ListActivity holds the list and adapter, and this
 * class supplies the adapter, the layout and the load request.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.SpUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.CheckQueryListAdapter
import com.obvivik.parkingmanager.entity.CheckQueryListEntity
import com.obvivik.parkingmanager.entity.TabEntity
import com.obvivik.parkingmanager.service.ParkService

import kotlinx.android.synthetic.main.activity_check_query.*

/**
 * 类描述：查询盘点
 */
class CheckQueryActivity : ListActivity<CheckQueryListAdapter,CheckQueryListEntity>() {
    override fun onCreateAdapter(): CheckQueryListAdapter {
        // Passes the base class's list to the adapter, so rows handed to onLoadSuccess appear in
        // this adapter.
        return CheckQueryListAdapter(list)
    }

    // Starts as "1" because tab 0 is selected in onInit. That way the first load uses the filter
    // of the highlighted tab.
    private var state:String = "1"
    private  val mTitles = listOf("全部", "盘点", "未盘点")
    private  val mTabEntities = ArrayList<CustomTabEntity>()
    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("查询盘点")
        // Adds one entity per title, in order. A tab's position therefore matches the index that
        // onTabSelect maps to a state.
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i],0,0))
        }
        tb_layout.setTabData(mTabEntities)
        tb_layout.currentTab = 0
        tb_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Maps position to filter: 0 gives "1", 1 gives "0", 2 gives "22". Any other
                // position leaves state unchanged but still reloads.
                when (position) {
                    0 -> {
                        state = "1"
                    }
                    1 -> {
                        state = "0"
                    }
                    2 -> {
                        state = "22"
                    }
                }
                // onLoad ignores its isLoadMore flag and always requests the whole list for the
                // current state.
                onLoad(false)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // The adapter sends onItemChildClick only for registered child ids. Without this line,
        // tapping tv_check would do nothing.
        adapter.addChildClickViewIds(R.id.tv_check)
    }

    override fun onLoad(isLoadMore: Boolean) {
        ParkService.getCheckQueryList(SpUtils.getString("sp_park_id"),state)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<CheckQueryListEntity>>() {
                override fun onSucceed(result: List<CheckQueryListEntity>?) {
                    // A null result is skipped, so the list keeps its previous rows.
                    result?.let { onLoadSuccess(it) }
                }
            })
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_check_query
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        when (view.id) {
            R.id.tv_check -> {
                val item = adapter.getItem(position) as CheckQueryListEntity
                // A checkFlag of exactly "0" gives action "0", which the dialog shows as a clear.
                // Any other value, null included, gives "1", shown as a check.
                showCheckOrClearDialog(if(item.checkFlag != "0"){ "1" }else{ "0" },item.RecordID,item.PlateNumber)
            }
        }
    }

    //设置状态弹框
    private fun showCheckOrClearDialog(state: String,recordId:String?,plateNumber:String?){
        // This state parameter hides the filter field of the same name. It is the row's action and
        // has nothing to do with the selected tab.
        MaterialDialog.Builder(this)
            .title("提示")
            .contentColor(ContextCompat.getColor(this, R.color.color_30))
            .content("确认是否${if(state == "0"){ "清除" }else{ "盘点" }}？")
            .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
            .positiveText("确认")
            .negativeColor(ContextCompat.getColor(this, R.color.color_88))
            .negativeText("取消")
            .onPositive { dialog, which ->
                setCheckOrClear(state,recordId,plateNumber)
            }
            .show()
    }

    private fun setCheckOrClear(state: String,recordId:String?,plateNumber:String?){
        // Sends the park id, the row's action, its RecordID and its PlateNumber as given,
        // including nulls.
        ParkService.setCheckOrClear(SpUtils.getString("sp_park_id"),state,recordId,plateNumber)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(result: Any?) {
                    // Reloads with the state field, which is still the selected tab's filter, so
                    // the changed row shows up under that filter.
                    onLoad(false)
                }
            })
    }
    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, CheckQueryActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
