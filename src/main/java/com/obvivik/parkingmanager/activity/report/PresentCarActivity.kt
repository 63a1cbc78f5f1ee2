/*
 * Shows the vehicles now in the parking lot for the park and user ids saved in shared preferences,
 * filtered by the plate text typed into the search field. onInit makes every edit of the search
 * field call onLoad. onLoad asks ReportService for the whole list and passes a non-null result to
 * the base list screen through onLoadSuccess. Tapping a row opens the exit detail screen. Taps on
 * the print, modify-plate and detail buttons inside a row reach onItemChildClick because onInit
 * registers their ids.
 */
package com.obvivik.parkingmanager.activity.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.berth.ExitDetailActivity
import com.obvivik.parkingmanager.adapter.PresentCarAdapter
import com.obvivik.parkingmanager.entity.PresentCarEntity
import com.obvivik.parkingmanager.service.ReportService
import com.obvivik.parkingmanager.utils.PrintAoLai
import com.obvivik.parkingmanager.utils.SystemSettingsUtils

import kotlinx.android.synthetic.main.activity_present_car.*

/**
 * @Description:    在场车辆
 */
class PresentCarActivity : ListActivity<PresentCarAdapter, PresentCarEntity>() {

    companion object {
        /**
         * Builds an explicit intent for this screen, and the start call is skipped when activity
         * is null.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, PresentCarActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun getToolbarTitle() = "在场车辆"

    // The adapter gets the base class's list, so the rows passed to onLoadSuccess are the rows it
    // shows.
    override fun onCreateAdapter() = PresentCarAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        et_search.hint = "请输入车牌号"
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every change, even a single keystroke, sends a new request with the whole
                // current text, and an empty field sends an empty search key.
                onLoad(false)
            }
        })
        // The adapter reports child-view taps only for registered ids, so without this call
        // onItemChildClick would never fire for these three buttons.
        adapter.addChildClickViewIds(R.id.tv_print, R.id.tv_modify_plate, R.id.tv_detail)
    }

    // isLoadMore is not read here: each call asks for the full list at once, with no page offset,
    // and reads the park and user ids from preferences again.
    override fun onLoad(isLoadMore: Boolean) {
        ReportService.getPresentCarList(SpUtils.getString("sp_park_id"), SpUtils.getString("sp_user_id"),
                et_search.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<PresentCarEntity>>() {
                    override fun onSucceed(t: List<PresentCarEntity>?) {
                        // A null body leaves the current rows as they are, and only a non-null
                        // list reaches onLoadSuccess.
                        t?.run { onLoadSuccess(this) }
                    }
                })
    }

    override fun onCreateContentResId() = R.layout.activity_present_car

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The cast relies on every row being a PresentCarEntity, which the adapter's type
        // parameter ensures.
        val entity = adapter.getItem(position) as PresentCarEntity
        ExitDetailActivity.start(this@PresentCarActivity, entity.ParkingID, entity.PlateNumber,entity.RecordID, entity.berth_id)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        // The item is read as nullable. The modify and detail branches then pass on possibly null
        // ids, while the print branch does nothing for a null item.
        val item = adapter.getItem(position) as PresentCarEntity?
        when (view.id) {
            R.id.tv_modify_plate -> CarNumberModifyActivity.start(this@PresentCarActivity, item?.RecordID, item?.PlateNumber)
            R.id.tv_detail -> ExitDetailActivity.start(this@PresentCarActivity, item?.ParkingID, item?.PlateNumber,
                    item?.RecordID, item?.berth_id)
            R.id.tv_print -> {
                item?.run {
                    // Printing happens only when the print setting is on and the device model
                    // reads exactly "PDA". In every other case, tapping print says so.
                    if (SystemSettingsUtils.isInPrint() && AppUtils.getSystemModel() == "PDA") {
                        // A new printer helper is made for each tap and is given this activity and
                        // the tapped row.
                        PrintAoLai().printPresentCarInfo(this@PresentCarActivity, this)
                    } else {
                        ToastUtils.show("未开启打印或当前设备不支持打印")
                    }
                }
            }
        }
    }

}
