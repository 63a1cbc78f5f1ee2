/*
 * Shows statistics rows for a range of months, loaded for the park and user ids kept in shared
 * preferences. The start and end labels on the screen hold the range, and onLoad reads them for
 * every request. showDateDialog builds a year-and-month picker with start and end tabs.
 * mCustomerDateIndex decides which tab the wheel edits, and the wheel's change listener writes
 * each new value into that tab. Confirm checks the order of the two months, saves them to
 * beginDate and endDate, copies them to the screen labels and reloads.
 */
package com.obvivik.parkingmanager.activity.report

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.DayStatisticsAdapter
import com.obvivik.parkingmanager.entity.DayStatisticsEntity
import com.obvivik.parkingmanager.params.DayStatisticsParams
import com.obvivik.parkingmanager.service.ReportService
import com.obvivik.parkingmanager.utils.TimeUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MonthStatisticsActivity : ListActivity<DayStatisticsAdapter, DayStatisticsEntity>() {

    companion object {

        fun start(activity: Activity?) {
            val intent = Intent(activity, MonthStatisticsActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    lateinit var mPickView: TimePickerView

    /**
     * beginDate and endDate start from the same TimeUtil.getMonth() value, so the first range
     * covers a single month. They change only when the dialog is confirmed.
     */
    private var beginDate = TimeUtil.getMonth()
    private var endDate = TimeUtil.getMonth()
    /**
     * 0 means the start tab is being edited and 1 means the end tab. The time change listener uses
     * this value to pick which label gets the wheel's value.
     */
    private var mCustomerDateIndex: Int = 0

    lateinit var mDateConfirmView: View
    lateinit var mDateCancelView: View
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    lateinit var mStartLine: View
    lateinit var mEndLine: View

    override fun getToolbarTitle(): CharSequence? {
        return "月统计"
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_month_statistics
    }

    override fun onCreateAdapter(): DayStatisticsAdapter {
        return DayStatisticsAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tv_start_date).text = beginDate
        findViewById<TextView>(R.id.tv_end_date).text = endDate

        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener {//日期
            showDateDialog()
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        val params = DayStatisticsParams()
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        // The range is read from the screen labels, not from beginDate and endDate, so those
        // labels must be up to date before onLoad runs.
        params.beginTime = findViewById<TextView>(R.id.tv_start_date).text.toString()
        params.endTime = findViewById<TextView>(R.id.tv_end_date).text.toString()

        ReportService.getMonthStatisticsList(params).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy<List<DayStatisticsEntity>>())
                .subscribe(object : HttpObserver<List<DayStatisticsEntity>>() {
                    override fun onSucceed(data: List<DayStatisticsEntity>?) {
                        // A null body is ignored and the list on screen stays as it was.
                        data?.let { onLoadSuccess(it) }
                    }
                })
    }

    private fun showDateDialog() {
        // Each time the dialog opens, the start tab is made active again. This matches the colours
        // set below and the wheel position set to beginDate after build.
        mCustomerDateIndex = 0
        val startDate = Calendar.getInstance()
        startDate.time = Date()

        // A new picker is built on every open. The click handlers inside only use mPickView when
        // clicked, which is after this assignment has finished.
        mPickView = TimePickerBuilder(this, OnTimeSelectListener { _, _ ->
            // 选择结果由确认按钮处理
        }).setLayoutRes(R.layout.dialog_date_select_day) {
            mDateConfirmView = it.findViewById(R.id.tv_confirm)
            mDateCancelView = it.findViewById(R.id.tv_cancel)
            mTvStart = it.findViewById(R.id.tv_start_date)
            mTvEnd = it.findViewById(R.id.tv_end_date)
            mStartLine = it.findViewById(R.id.line_start)
            mEndLine = it.findViewById(R.id.line_end)

            // The dialog's labels start from the saved fields, so edits made before a cancel are
            // dropped the next time it opens.
            mTvStart.text = beginDate
            mTvEnd.text = endDate

            mTvStart.setTextColor(resources.getColor(R.color.color_40))
            mStartLine.setBackgroundColor(resources.getColor(R.color.color_40))
            mTvEnd.setTextColor(Color.parseColor("#666666"))
            mEndLine.setBackgroundColor(Color.parseColor("#666666"))

            mTvStart.setOnClickListener {
                // This guard skips the work when the tab is already active. Otherwise the tab is
                // activated and the wheel moves to the month that tab shows, and later wheel
                // changes go into this tab.
                if (mCustomerDateIndex != 0) {
                    mCustomerDateIndex = 0
                    mTvStart.setTextColor(resources.getColor(R.color.color_40))
                    mStartLine.setBackgroundColor(resources.getColor(R.color.color_40))
                    mTvEnd.setTextColor(Color.parseColor("#666666"))
                    mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                    mPickView.setDate(TimeUtil.strCalendar(mTvStart.text.toString(), "yyyy-MM"))
                }
            }

            mTvEnd.setOnClickListener {
                if (mCustomerDateIndex != 1) {
                    mCustomerDateIndex = 1
                    mTvEnd.setTextColor(resources.getColor(R.color.color_40))
                    mEndLine.setBackgroundColor(resources.getColor(R.color.color_40))
                    mTvStart.setTextColor(Color.parseColor("#666666"))
                    mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                    mPickView.setDate(TimeUtil.strCalendar(mTvEnd.text.toString(), "yyyy-MM"))
                }
            }

            mDateConfirmView.setOnClickListener {
                val startDate = mTvStart.text.toString()
                val endDate = mTvEnd.text.toString()

                // The check compares the two months as timestamps. Equal months pass, and a start
                // later than the end shows a toast and keeps the dialog open.
                if (TimeUtil.dateStrStamp(startDate, "yyyy-MM") > TimeUtil.dateStrStamp(endDate, "yyyy-MM")) {
                    ToastUtils.show("开始时间不能大于结束时间")
                    return@setOnClickListener
                }
                mPickView.dismiss()

                // The fields and labels are updated only after the check passes. The labels must
                // be set before onLoad(false), because onLoad reads them.
                beginDate = startDate
                this.endDate = endDate
                findViewById<TextView>(R.id.tv_start_date).text = beginDate
                findViewById<TextView>(R.id.tv_end_date).text = this.endDate

                onLoad(false)
            }

            mDateCancelView.setOnClickListener {
                mPickView.dismiss()
            }

        }.setTimeSelectChangeListener {
            // The format must match the "yyyy-MM" pattern used to parse these labels in the tab
            // handlers, in the confirm check and in setDate.
            val str = SimpleDateFormat("yyyy-MM").format(it)

            if (mCustomerDateIndex == 0) {
                mTvStart.text = str
            } else {
                mTvEnd.text = str
            }
        }.setOutSideCancelable(false).setType(booleanArrayOf(true, true, false, false, false, false)).setRangDate(null, null).build()
        mPickView.setDate(TimeUtil.strCalendar(beginDate, "yyyy-MM"))
        mPickView.show()
    }
}
