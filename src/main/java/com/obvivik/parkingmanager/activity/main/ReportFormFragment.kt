/*
 * Shows a static report menu in which each row starts one report activity when tapped, and nothing
 * is loaded from the network. The stored online flag decides whether the owe-records row is shown
 * and how the rl_seat row is hidden.
 */
package com.obvivik.parkingmanager.activity.main

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import cn.zhimadi.android.common.ui.fragment.ProgressFragment
import cn.zhimadi.android.common.util.SpUtils
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.report.AbnormalOutActivity
import com.obvivik.parkingmanager.activity.report.AccessRecordsActivity
import com.obvivik.parkingmanager.activity.report.CallRecordsActivity
import com.obvivik.parkingmanager.activity.report.DayStatisticsActivity
import com.obvivik.parkingmanager.activity.report.DutyStatisticsActivity
import com.obvivik.parkingmanager.activity.report.MonthStatisticsActivity
import com.obvivik.parkingmanager.activity.report.OweRecordsActivity
import com.obvivik.parkingmanager.activity.report.PresentCarActivity
import com.obvivik.parkingmanager.activity.report.TemporaryStopPaymentActivity

class ReportFormFragment : ProgressFragment(){
    override fun onCreateContentResId(): Int {
        return R.layout.fragment_report_form
    }

    /**
     * Turns off the base class's resume-load option; since onLoad is empty, there would be nothing
     * to reload anyway.
     */
    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    /**
     * Every listener is attached once here, and each one passes the hosting activity to its
     * target's start method.
     */
    override fun onInit(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<RelativeLayout>(R.id.rl_present_car).setOnClickListener {
            PresentCarActivity.start(activity)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_access_records).setOnClickListener {
            AccessRecordsActivity.start(activity)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_abnormal_out).setOnClickListener {
            AbnormalOutActivity.start(activity)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_temporary_stop_payment).setOnClickListener {
            TemporaryStopPaymentActivity.start(activity)
        }
        // Only the exact value "10" shows the owe-records row; it also hides rl_seat with GONE,
        // which gives up its space. Any other value hides owe records with GONE and makes rl_seat
        // INVISIBLE, which keeps its space in the layout.
        if(SpUtils.getString("sp_online_flag") == "10"){
            requireView().findViewById<RelativeLayout>(R.id.rl_owe_records).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_seat).visibility = View.GONE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.rl_owe_records).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_seat).visibility = View.INVISIBLE
        }

        // This listener is set even when the row is GONE. A GONE view receives no taps, so it only
        // acts when the flag is "10".
        requireView().findViewById<RelativeLayout>(R.id.rl_owe_records).setOnClickListener {
            OweRecordsActivity.start(activity)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_call_records).setOnClickListener {
            CallRecordsActivity.start(activity)
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_duty_statistics).setOnClickListener {
            DutyStatisticsActivity.start(activity)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_day_statistics).setOnClickListener {
            DayStatisticsActivity.start(activity)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_month_statistics).setOnClickListener {
            MonthStatisticsActivity.start(activity)
        }
    }

    /**
     * Left empty because this screen has no data to fetch.
     */
    override fun onLoad() {

    }
}
