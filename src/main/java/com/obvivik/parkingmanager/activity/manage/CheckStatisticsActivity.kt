/*
 * Reads a time from the user and sends it, with the park and user ids, as a batch counting
 * request; it also shows the park's totals. onCreate sets the layout, wires the views and fetches
 * the totals in that order. The views must exist before the click listeners are set and before the
 * totals are written. The text of tv_batch_out_time is the only place the chosen time is kept. It
 * is filled with the current minute, replaced by the picker, read back to set the picker's start
 * date, and sent as the request's time. Confirming the dialog sends the request, and the screen
 * closes on success.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CheckInfoEntity
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.TimeUtil

import kotlinx.android.synthetic.main.activity_check_statistics.*

/**
 * 类描述：盘点统计
 */
class CheckStatisticsActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_statistics)
        initView()
        getCheckInfo()
    }

    private fun initView() {
       setToolbarTitle("执行盘点任务")

        // The picker's start date and the request both read this text back, so the value written
        // here must be one that TimeUtil.strCalendar can read.
        tv_batch_out_time.text = TimeUtil.getTimeToMinute()

        ll_batch_out_time.setOnClickListener {
            //时间选择器
            showDateSelectDialog()
        }

        tv_batch_out.setOnClickListener {
            showCheckBatchOutDialog()
        }
    }

    private fun getCheckInfo() {
        ParkService.getCheckInfo(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CheckInfoEntity>() {
                override fun onSucceed(result: CheckInfoEntity?) {
                    // Shows three totals from the same check info used by the manage screen. A
                    // null result or field leaves that view empty.
                    tv_site_number.text = result?.allInTotal
                    tv_check_num.text = result?.wareTotal
                    tv_un_check_num.text = result?.noWareTotal
                }
            })

    }

    private fun showDateSelectDialog() {
        // A new picker is built on every tap, so it always opens at the time currently shown.
        val pvTime = TimePickerBuilder(
            this, OnTimeSelectListener { date, v ->
                //选中事件回调
                if (date != null) {
                    // Writes the date in the form yyyy-MM-dd HH:mm. For example, a pick of 9:05 in
                    // the morning ends in "09:05", with no seconds.
                    tv_batch_out_time.text = TimeUtil.dataToString(date, "yyyy-MM-dd HH:mm")
                }
            }) //年月日时分  秒
            .setTimeSelectChangeListener {
            }
            .setDate(TimeUtil.strCalendar(tv_batch_out_time.text.toString()))
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(true)
            .setCancelColor(ContextCompat.getColor(this, R.color.color_30))
            .setSubmitColor(ContextCompat.getColor(this, R.color.color_40))
            .build()
        pvTime.show()
    }

    private fun showCheckBatchOutDialog(){
        // Opening or cancelling the dialog sends nothing. Only the positive button calls
        // setCheckBatchOut.
        MaterialDialog.Builder(this)
            .title("提示")
            .contentColor(ContextCompat.getColor(this, R.color.color_30))
            .content("确认是否开始盘点？")
            .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
            .positiveText("确认")
            .negativeColor(ContextCompat.getColor(this, R.color.color_88))
            .negativeText("取消")
            .onPositive { dialog, which ->
                setCheckBatchOut()
            }
            .show()
    }

    private fun setCheckBatchOut(){
        // Sends the time exactly as the view shows it, after any change made in the picker, with
        // the park id and user id from shared preferences.
        ParkService.setCheckBatchOut(SpUtils.getString("sp_park_id"),tv_batch_out_time.text.toString(),
            SpUtils.getString("sp_user_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(result: Any?) {
                    // The screen is closed only in onSucceed, so it returns to the screen that
                    // started it only after the request succeeds.
                    finish()
                }
            })
    }

    companion object {
        fun start(activity: Activity?) {
            val intent = Intent(activity, CheckStatisticsActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
