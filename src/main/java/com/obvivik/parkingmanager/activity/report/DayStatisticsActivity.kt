/*
 * Shows a list of per-day statistics for a date range the user picks. The range is held in
 * beginDate and endDate and shown in the tv_start_date and tv_end_date header views. Tapping
 * ll_time opens a picker dialog whose wheel edits either the start or the end date, chosen by
 * mCustomerDateIndex. Confirming checks that start is not after end, then copies both into the
 * fields and the header and calls onLoad(false). onLoad reads the dates back from the header
 * views, adds the stored park and user ids, and passes a non-null result to onLoadSuccess.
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
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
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

/**
 * 日统计列表
 */

class DayStatisticsActivity: ListActivity<DayStatisticsAdapter,DayStatisticsEntity>() {

    companion object {
        fun start(activity: Activity?) {
            val starter = Intent(activity, DayStatisticsActivity::class.java)
            activity?.startActivity(starter)
        }
    }

    override fun getToolbarTitle(): CharSequence = "日统计"

    override fun onCreateContentResId(): Int = R.layout.activity_day_statistics

    override fun onCreateAdapter(): DayStatisticsAdapter = DayStatisticsAdapter(list)

    /**
     * The header shows the field values, which both start from TimeUtil.getDate() when the
     * activity is constructed.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_start_date).text = beginDate
        findViewById<TextView>(R.id.tv_end_date).text = endDate
        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener {
            showDateDialog()
        }
    }

    /**
     * isLoadMore is not used, so every load requests the whole range. The dates come from the
     * header TextViews, not from the fields, so the header must be updated before this is called,
     * as the confirm handler does. A null response body skips onLoadSuccess.
     */
    override fun onLoad(isLoadMore: Boolean) {
        var params = DayStatisticsParams()
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        params.beginTime = findViewById<TextView>(R.id.tv_start_date).text.toString()
        params.endTime = findViewById<TextView>(R.id.tv_end_date).text.toString()
        ReportService.getDayStatisticsList(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<DayStatisticsEntity>>() {
                    override fun onSucceed(t: List<DayStatisticsEntity>?) {
                        t?.let {
                            onLoadSuccess(it)
                        }
                    }
                })
    }


    /**
     * These views belong to the picker dialog. They are reassigned each time showDateDialog
     * inflates its layout.
     */
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView

    lateinit var mStartLine: View
    lateinit var mEndLine: View

    /**
     * Says which side the wheel edits: 0 for the start date, any other value for the end date.
     */
    internal var mCustomerDateIndex: Int = 0

    var beginDate = TimeUtil.getDate()
    var endDate = TimeUtil.getDate()
    /**
     * 动态时间选择器
     */
    lateinit var mPickView: TimePickerView



    /**
     * Builds a new picker on every call and resets the active side to the start date, matching the
     * wheel position set at the end of this method.
     */
    private fun showDateDialog() {
        mCustomerDateIndex = 0
        val calendar = Calendar.getInstance()
        calendar.time = Date()

        // The selection callback does nothing. Dates move through the change listener and the
        // custom confirm button instead.
        mPickView = TimePickerBuilder(this,
                OnTimeSelectListener { date, v -> })//选中事件回调
                .setLayoutRes(R.layout.dialog_date_select_day,
                        CustomListener { v ->
                            mDateConfirmView = v.findViewById(R.id.tv_confirm)
                            mDateCancelView = v.findViewById(R.id.tv_cancel)
                            mTvStart = v.findViewById(R.id.tv_start_date)
                            mTvEnd = v.findViewById(R.id.tv_end_date)
                            mStartLine = v.findViewById(R.id.line_start)
                            mEndLine = v.findViewById(R.id.line_end)

                            // The dialog is seeded from the committed values. Edits only reach the
                            // fields on confirm, so cancelling discards them.
                            mTvStart.text = beginDate
                            mTvEnd.text = endDate
                            mTvStart.setTextColor(resources.getColor(R.color.color_40))
                            mStartLine.setBackgroundColor(resources.getColor(R.color.color_40))
                            mTvEnd.setTextColor(Color.parseColor("#666666"))
                            mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                            // Switching sides moves the highlight and sets the wheel to that
                            // side's current text, so scrolling continues from the date already
                            // shown.
                            mTvStart.setOnClickListener {
                                if (mCustomerDateIndex != 0) {
                                    mCustomerDateIndex = 0
                                    mTvStart.setTextColor(resources.getColor(R.color.color_40))
                                    mStartLine.setBackgroundColor(resources.getColor(R.color.color_40))
                                    mTvEnd.setTextColor(Color.parseColor("#666666"))
                                    mEndLine.setBackgroundColor(Color.parseColor("#666666"))
                                    mPickView.setDate(TimeUtil.strCalendar(mTvStart.text.toString(), "yyyy-MM-dd"))
                                }
                            }

                            mTvEnd.setOnClickListener {
                                if (mCustomerDateIndex != 1) {
                                    mCustomerDateIndex = 1
                                    mTvEnd.setTextColor(resources.getColor(R.color.color_40))
                                    mEndLine.setBackgroundColor(resources.getColor(R.color.color_40))
                                    mTvStart.setTextColor(Color.parseColor("#666666"))
                                    mStartLine.setBackgroundColor(Color.parseColor("#666666"))
                                    mPickView.setDate(TimeUtil.strCalendar(mTvEnd.text.toString(), "yyyy-MM-dd"))
                                }
                            }

                            mDateConfirmView.setOnClickListener {
                                val startDate = mTvStart.text.toString()
                                val endDate = mTvEnd.text.toString()
                                // Compares the dates as timestamps with a strict greater-than, so
                                // a one-day range where start equals end is accepted. If the start
                                // is one day after the end, a toast is shown and the dialog stays
                                // open for correction.
                                if (TimeUtil.dateStr2Stamp(startDate) > TimeUtil.dateStr2Stamp(endDate)) {
                                    ToastUtils.show("开始时间不能大于结束时间")
                                    return@setOnClickListener
                                }
                                mPickView.dismiss()

                                beginDate = startDate
                                // The qualifier is required because the local val endDate shadows
                                // the activity field of the same name.
                                this@DayStatisticsActivity.endDate = endDate
                                findViewById<TextView>(R.id.tv_start_date).text = beginDate
                                findViewById<TextView>(R.id.tv_end_date).text = endDate
                                // Reloads with the new range, which was just written into the
                                // header views that onLoad reads.
                                onLoad(false)
                            }

                            // Cancel leaves the fields and the header unchanged.
                            mDateCancelView.setOnClickListener {
                                mPickView.dismiss()
                            }

                        })
                .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                    // Every wheel movement writes the date as yyyy-MM-dd into the active side's
                    // text. Confirm later reads it in that form.
                    override fun onTimeSelectChanged(date: Date) {
                        val dateStr = SimpleDateFormat("yyyy-MM-dd").format(date)
                        if (mCustomerDateIndex == 0) {
                            mTvStart.text = dateStr
                        } else {
                            mTvEnd.text = dateStr
                        }
                    }
                })
                .setOutSideCancelable(false)
                .setRangDate(null, null)
                .build()

        // The wheel opens on the committed begin date, because the start side is active when the
        // dialog opens.
        mPickView.setDate(TimeUtil.strCalendar(beginDate, "yyyy-MM-dd"));
        mPickView.show()
    }

    /**
     * Assigned in the layout callback of showDateDialog and used only by listeners set there.
     */
    lateinit var  mDateCancelView: View
    lateinit var mDateConfirmView : View
}
