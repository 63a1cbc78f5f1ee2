/*
 * Lets the user replace the plate number on a record and reports the new plate back to the caller.
 * start launches it for a result with the record id and old plate as extras. Tapping the plate row
 * opens CarNumberInputActivity with the current text, and its result fills the new plate field
 * through onActivityResult. Confirm sends record id, old plate and new plate to
 * ReportService.updatePlateNumber. Only on success does it set RESULT_OK with the new plate, show
 * a toast and finish.
 */
package com.obvivik.parkingmanager.activity.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.ToastUtils

import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.park.CarNumberInputActivity
import com.obvivik.parkingmanager.params.CarNumberModifyParams
import com.obvivik.parkingmanager.service.ReportService

import kotlinx.android.synthetic.main.activity_car_number_modify.*

/**
 * 车牌修改
 */
class CarNumberModifyActivity : ToolbarActivity() {
    override fun getToolbarTitle() = "车牌修改"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView because initView reads and fills its views.
        setContentView(R.layout.activity_car_number_modify)
        initView()
    }

    private fun initView() {
        // If the extra is missing, the old-plate view stays empty.
        tv_old_car_num.text = intent.getStringExtra("oldCarNum")

        ll_car_number.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The input screen is handed the plate chosen so far.
                CarNumberInputActivity.start(this@CarNumberModifyActivity, tv_car_number.text.toString())
            }

        })

        tv_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The plate fields are sent as shown, with no check before the request.
                updatePlateNumber()

            }

        })
    }

    private fun updatePlateNumber() {
        val params = CarNumberModifyParams()
        // recordId comes from the launching Intent that start fills.
        params.recordId = intent.getStringExtra("recordId")
        params.newPlateNumber = tv_car_number.text.toString()
        // The old plate is read back from the view filled in initView, so it carries the oldCarNum
        // extra.
        params.oldPlateNumber = tv_old_car_num.text.toString()
        ReportService.updatePlateNumber(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    // The result travels in a new Intent; inside this callback the name intent
                    // refers to this local, not the launch Intent.
                    val intent = Intent()
                    // The value is taken from the params that were sent, not read again from the
                    // view.
                    intent.putExtra("newPlateNumber", params.newPlateNumber)
                    setResult(Activity.RESULT_OK, intent);
                    ToastUtils.show("修改成功")
                    // Only this success path sets a result and finishes, while failures are left
                    // to HttpObserver and the screen stays open.
                    finish()
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_CAR_NUMBER_SELECT is the code the plate input result is matched on.
        // Cancelled or other results leave the chosen plate as it was.
        if (requestCode == Constant.REQUEST_CODE_CAR_NUMBER_SELECT && resultCode == Activity.RESULT_OK && data != null) {
            // A null carNumber extra clears the shown plate.
            tv_car_number.text = data.getStringExtra("carNumber")
        }
    }

    companion object {

        /**
         * @param recordId 记录id
         * @param oldCarNum  旧车牌
         */
        fun start(activity: Activity?, recordId: String?, oldCarNum: String?) {
            val intent = Intent(activity, CarNumberModifyActivity::class.java)
            intent.putExtra("recordId", recordId)
            intent.putExtra("oldCarNum", oldCarNum)

            // On a successful save the caller gets RESULT_OK with the new plate
            // under "newPlateNumber".
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_MODIFY_CAR_NUMBER)
        }
    }
}
