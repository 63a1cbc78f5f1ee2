/*
 * Shows a list of duty statistics for a date range, fetched from the report service with the park
 * and user ids held in shared preferences. onInit copies beginDate and endDate into the header
 * date views, and tapping the time row opens a picker dialog. In the dialog, mCustomerDateIndex
 * decides whether wheel changes edit the start or the end date. Confirming copies both dates back
 * to the fields and the header, then calls onLoad. onLoad reads the range from the header views,
 * not from the fields, so the two must be kept in step.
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
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.DutyStatisticsAdapter
import com.obvivik.parkingmanager.entity.DutyStatisticsEntity
import com.obvivik.parkingmanager.params.DayStatisticsParams
import com.obvivik.parkingmanager.service.ReportService
import com.obvivik.parkingmanager.utils.TimeUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DutyStatisticsActivity : ListActivity<DutyStatisticsAdapter, DutyStatisticsEntity>() {

    companion object {
        /**
         * With a null activity the Intent is still built, but the safe call skips startActivity,
         * so nothing opens.
         */
        fun start(activity: Activity?) {
            val i = Intent(activity, DutyStatisticsActivity::class.java)
            activity?.startActivity(i)
        }
    }

    /**
     * These dialog views are assigned only inside the picker's CustomListener, so touching them
     * before showDateDialog has run throws UninitializedPropertyAccessException.
     */
    lateinit var mStartLine: View
    lateinit var mEndLine: View
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    private var mCustomerDateIndex = 0                     //自定义时间段  0开始，1结束
    lateinit var mPickView: TimePickerView
    lateinit var mDateCancelView: View
    lateinit var mDateConfirmView: View
    /**
     * These hold the last confirmed range; the dialog keeps its unconfirmed edits in mTvStart and
     * mTvEnd until confirm.
     */
    private var beginDate = TimeUtil.getDate()
    private var endDate = TimeUtil.getDate()

    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_start_date).setText(beginDate)
        findViewById<TextView>(R.id.tv_end_date).setText(endDate)

        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener {
            showDateDialog()
        }
    }

    override fun onCreateAdapter(): DutyStatisticsAdapter {
        return DutyStatisticsAdapter(list)
    }

    /**
     * isLoadMore is ignored: every call requests the whole range in one request, with no paging.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val params = DayStatisticsParams()
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        params.beginTime = findViewById<TextView>(R.id.tv_start_date).text.toString()
        params.endTime = findViewById<TextView>(R.id.tv_end_date).text.toString()
        ReportService.getDutyStatisticsData(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<DutyStatisticsEntity>?>() {
                    override fun onSucceed(t: List<DutyStatisticsEntity>?) {
                        // A null body leaves the current list as it is.
                        t?.let {
                            onLoadSuccess(t)
                        }
                    }
                })
    }

    override fun getToolbarTitle(): CharSequence {
        return "当班统计"
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_duty_statistics
    }

    private fun showDateDialog() {
        // Reset so each opening edits the start date first, matching the start highlight below and
        // the setDate call after build.
        mCustomerDateIndex = 0
        val selectedDate = Calendar.getInstance() //系统当前时间
        selectedDate.time = Date()
        // The select listener is empty; chosen values reach the dialog only through
        // setTimeSelectChangeListener.
        mPickView = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
        })
                .setLayoutRes(R.layout.dialog_date_select_day, CustomListener { v ->
                    mDateConfirmView = v.findViewById(R.id.tv_confirm)
                    mDateCancelView = v.findViewById(R.id.tv_cancel)
                    mTvStart = v.findViewById(R.id.tv_start_date)
                    mTvEnd = v.findViewById(R.id.tv_end_date)
                    mStartLine = v.findViewById(R.id.line_start)
                    mEndLine = v.findViewById(R.id.line_end)

                    mTvStart.text = beginDate
                    mTvEnd.text = endDate

                    // The active target gets color_40 on its text and underline; the other target
                    // is greyed.
                    mTvStart.setTextColor(resources.getColor(R.color.color_40))
                    mStartLine.setBackgroundColor(resources.getColor(R.color.color_40))
                    mTvEnd.setTextColor(Color.parseColor("#666666"))
                    mEndLine.setBackgroundColor(Color.parseColor("#666666"))

                    mTvStart.setOnClickListener {
                        // The guard skips repainting and re-seeking the wheels when the start date
                        // is already the target.
                        if (0 != mCustomerDateIndex) {
                            mCustomerDateIndex = 0
                            mTvStart.setTextColor(resources.getColor(R.color.color_40))
                            mStartLine.setBackgroundColor(resources.getColor(R.color.color_40))
                            mTvEnd.setTextColor(Color.parseColor("#666666"))
                            mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                            // Moves the wheels to the date already shown for the start, so the
                            // wheel position left by the end date is not carried over.
                            mPickView.setDate(TimeUtil.strCalendar(mTvStart.text.toString(), "yyyy-MM-dd"))
                        }
                    }

                    mTvEnd.setOnClickListener {
                        if (1 != mCustomerDateIndex) {
                            mCustomerDateIndex = 1
                            mTvEnd.setTextColor(resources.getColor(R.color.color_40))
                            mEndLine.setBackgroundColor(resources.getColor(R.color.color_40))
                            mTvStart.setTextColor(Color.parseColor("#666666"))
                            mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                            // Same re-seek for the end date, parsed with the same pattern that the
                            // change listener writes.
                            mPickView.setDate(TimeUtil.strCalendar(mTvEnd.text.toString(), "yyyy-MM-dd"))
                        }
                    }

                    mDateConfirmView.setOnClickListener {
                        val _beginDate = mTvStart.text.toString()
                        val _endDate = mTvEnd.text.toString()
                        // Both strings become timestamps; equal dates pass, and a start later than
                        // the end shows a toast and keeps the dialog open with nothing committed.
                        if (TimeUtil.dateStr2Stamp(_beginDate) > TimeUtil.dateStr2Stamp(_endDate)) {
                            ToastUtils.show("开始时间不能大于结束时间")
                            return@setOnClickListener
                        }
                        mPickView.dismiss()
                        // The fields and the header views are updated together, because onLoad
                        // reads the header views.
                        beginDate = _beginDate
                        endDate = _endDate
                        findViewById<TextView>(R.id.tv_start_date).text = beginDate
                        findViewById<TextView>(R.id.tv_end_date).text = endDate
                        // Reloads the list with the new range.
                        onLoad(false)
                    }

                    mDateCancelView.setOnClickListener { mPickView.dismiss() }
                })
                .setTimeSelectChangeListener {
                    // Each wheel change is formatted as yyyy-MM-dd and written into the field
                    // chosen by mCustomerDateIndex, so the text views hold the working range.
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    val formatDate = format.format(it)
                    if (mCustomerDateIndex == 0) {
                        mTvStart.text = formatDate
                    } else {
                        mTvEnd.text = formatDate
                    }
                }
                .setOutSideCancelable(false)
                .setRangDate(null, null)
                .build()
        mPickView.setDate(TimeUtil.strCalendar(beginDate, "yyyy-MM-dd")) // 弹出时选中当前的开始日期
        mPickView.show()
    }
}
