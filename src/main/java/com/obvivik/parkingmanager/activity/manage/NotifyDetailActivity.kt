/*
 * Shows one access record, passed in as a serializable intent extra, and lets an entry record's
 * plate number be corrected. The record's isExit field decides the layout. When it equals "1", the
 * title marks an exit, the exit time, exit gate, parking time and amount paid rows are shown, and
 * the modify button is hidden. Any other value, null included, is treated as an entry.
 * onActivityResult writes a returned plate back into the displayed text.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.zhimadi.android.common.ui.activity.ToolbarActivity

import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.report.CarNumberModifyActivity
import com.obvivik.parkingmanager.entity.AccessRecordsEntity

import kotlinx.android.synthetic.main.activity_notify_detail.*

class NotifyDetailActivity : ToolbarActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify_detail)

        initView()
    }

    private fun initView() {
        // Without the extra, initView returns before setting the title or any view, so the layout
        // keeps its defaults.
        val accessRecordsEntity =
                intent.getSerializableExtra("accessRecordsEntity") as AccessRecordsEntity? ?: return

        setToolbarTitle(if (accessRecordsEntity.isExit == "1") "出场信息" else "入场信息")

        tv_park_name.text = accessRecordsEntity.parkName
        tv_entry_time.text = accessRecordsEntity.entranceTime
        ll_exit_time.visibility = if (accessRecordsEntity.isExit == "1") View.VISIBLE else View.GONE
        tv_exit_time.text = accessRecordsEntity.exitTime
        tv_car_number.text = accessRecordsEntity.plateNumber
        // Only records that are not exits can have their plate changed.
        tv_modify.visibility = if (accessRecordsEntity.isExit == "1") View.GONE else View.VISIBLE
        tv_modify.setOnClickListener {
            // Passes the currently shown plate, which may already hold a change made through
            // onActivityResult, rather than the record's original plateNumber.
            CarNumberModifyActivity.start(this@NotifyDetailActivity
                    , accessRecordsEntity.recordId, tv_car_number.text.toString())
        }
        tv_park_type.text = accessRecordsEntity.carTypeName
        tv_in_gate.text = accessRecordsEntity.inGateName
        ll_out_gate.visibility = if (accessRecordsEntity.isExit == "1") View.VISIBLE else View.GONE
        tv_out_gate.text = accessRecordsEntity.outGateName
        ll_park_time.visibility = if (accessRecordsEntity.isExit == "1") View.VISIBLE else View.GONE
        tv_park_time.text = accessRecordsEntity.stopTime
        // The amount receivable is filled and left visible for both entry and exit records, unlike
        // the amount paid.
        tv_amount_receivable.text = accessRecordsEntity.amount
        ll_amount_paid.visibility = if (accessRecordsEntity.isExit == "1") View.VISIBLE else View.GONE
        tv_amount_paid.text = accessRecordsEntity.payAmount
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with the matching request code, RESULT_OK and non-null data updates the
        // plate. The record object itself keeps its old plateNumber.
        if (requestCode == Constant.REQUEST_CODE_MODIFY_CAR_NUMBER
                && resultCode == Activity.RESULT_OK && data != null) {
            tv_car_number.text = data.getStringExtra("newPlateNumber")
        }
    }

    companion object {
        fun start(activity: Activity?, accessRecordsEntity: AccessRecordsEntity){
            val intent = Intent(activity, NotifyDetailActivity::class.java)
            // The key "accessRecordsEntity" must match the one initView reads back.
            intent.putExtra("accessRecordsEntity", accessRecordsEntity)
            activity?.startActivity(intent)
        }
    }
}
