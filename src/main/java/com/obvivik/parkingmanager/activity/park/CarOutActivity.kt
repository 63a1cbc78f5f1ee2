/*
 * Records a vehicle leaving a car park by collecting an exit time and a plate number, then
 * requesting the exit bill from the server and opening the exit detail screen for the returned
 * record. Plates arrive from the manual input screen or a camera or recognition screen, all
 * through onActivityResult. Each plate that arrives there triggers a lookup of the car's past
 * unpaid charges and shows a clickable notice. The stored online flag is read once, when the
 * activity is created, and decides which exit-bill endpoint getExitDetail calls.
 */
package com.obvivik.parkingmanager.activity.park

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.berth.ExitDetailActivity
import com.obvivik.parkingmanager.entity.CarModelSelectEntity
import com.obvivik.parkingmanager.entity.CarOweDetailEntity
import com.obvivik.parkingmanager.entity.ExitDetailEntity
import com.obvivik.parkingmanager.params.BerthOutDetailParams
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity
import com.obvivik.parkingmanager.recognition.utils.PhotographUtils
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.FileUtils
import com.obvivik.parkingmanager.utils.SpanUtil
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.utils.TimeUtil

import kotlinx.android.synthetic.main.activity_car_out.*

class CarOutActivity : ToolbarActivity() {

    private var carModelList: List<CarModelSelectEntity>? = null
    private var mPath: Uri? = null

    // Set only by getCarModelList, and only when a model named "小车" is present in the response.
    private var carModelId: String? = null
    // Read once when the activity is constructed, so a change to this preference while the screen
    // is open is not seen by getExitDetail.
    private val onlineFlag = SpUtils.getString("sp_online_flag")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_out)
        initView()
        // Runs recognition straight away so that, when the out-photograph setting is on, the
        // camera opens as soon as the screen appears; btn_distinguish repeats the same call.
        setRecognition()
    }

    private fun initView() {
        setToolbarTitle("车辆出场")
        // The picker later parses this label back with TimeUtil.strCalendar, so the label must
        // stay in a form that parser accepts.
        tv_out_time.text = TimeUtil.getTimeToMinute()
        ll_out_time.setOnClickListener {
            showDateSelectDialog()
        }

        ll_car_number.setOnClickListener {
            // Passes the current plate so the input screen can start from it; an empty label
            // passes an empty string.
            CarNumberInputActivity.start(this, tv_car_number.text.toString())
        }
        btn_distinguish.setOnClickListener {
            setRecognition()
        }

        btn_confirm.setOnClickListener {
            // Only the plate is checked, because the exit time label is filled in initView and is
            // never cleared by this code.
            if (tv_car_number.text.isNullOrEmpty()) {
                ToastUtils.show("请填写车牌号码")
                return@setOnClickListener
            }
            getExitDetail()
        }
    }
    private fun setRecognition() {
        if (SystemSettingsUtils.isOutPhotograph()) {
        btn_distinguish.visibility = View.VISIBLE
            // Types "0" and "1" open the same camera screen and differ only in the boolean
            // "camera" extra; any other type opens nothing, although the button stays visible.
            if (SystemSettingsUtils.getRecognitionType() == "0") {
                val intent = Intent(this,MemoryCameraActivity::class.java)
                intent.putExtra("camera",false)
                startActivityForResult(intent, Constant.REQUEST_CODE_RECOGNITION_CAR)
            } else if (SystemSettingsUtils.getRecognitionType() == "1") {
                val intent = Intent(this,MemoryCameraActivity::class.java)
                intent.putExtra("camera",true)
                startActivityForResult(intent, Constant.REQUEST_CODE_RECOGNITION_CAR)
            }
        } else {
            btn_distinguish.visibility = View.GONE
        }

    }

    private fun showDateSelectDialog() {
        // A picked date is written back with minute precision; a null date leaves the label
        // unchanged.
        val pvTime = TimePickerBuilder(this@CarOutActivity, OnTimeSelectListener { date, _ ->
            date?.let {
                tv_out_time.text = TimeUtil.dataToString(date, "yyyy-MM-dd HH:mm")
            }
        }).setTimeSelectChangeListener(OnTimeSelectChangeListener {

        }).setDate(TimeUtil.strCalendar(tv_out_time.text.toString()))
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(3f)
                .isAlphaGradient(true)
                .setCancelColor(ContextCompat.getColor(this, R.color.color_30))
                .setSubmitColor(ContextCompat.getColor(this, R.color.color_40))
                .build()
        pvTime.show()
    }

    private fun getCarModelList() {
        ParkService.getCarModelList(intent.getStringExtra("parkId"))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<CarModelSelectEntity>>() {
                    override fun onSucceed(t: List<CarModelSelectEntity>?) {
                        t?.let {
                            carModelList = t
                            // The first entry whose name equals "小车" is taken; if there is none,
                            // return leaves onSucceed with carModelList stored but tv_car_mode and
                            // carModelId unchanged.
                            val carModel = carModelList?.firstOrNull { it.CarModelName == "小车" } ?: return

                            tv_car_mode.text = "小车"
                            carModelId = carModel.CarModelID
                        }
                    }
                })
    }

    private fun getExitDetail() {
        val params = BerthOutDetailParams()
        params.exitTime = tv_out_time.text.toString()
        params.plateNumber = tv_car_number.text.toString()
        params.parkId = intent.getStringExtra("parkId")

        // Flag "1" or "9" uses getOutPayInfoByPlate, "12" uses getPayInfoByPlate, and any other
        // value, including null, uses getOutPayInfo; all three receive the same params.
        val flow = if (onlineFlag == "1" || onlineFlag == "9") {
            ParkService.getOutPayInfoByPlate(params)
        } else if (onlineFlag==("12")){
            ParkService.getPayInfoByPlate(params)
        }else {
            ParkService.getOutPayInfo(params)
        }

        flow.compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ExitDetailEntity>(){
                    override fun onSucceed(t: ExitDetailEntity?) {
                        t?.let {
                            // Uses the values held in params rather than reading the labels again,
                            // so the detail screen gets exactly what was sent even if the labels
                            // changed during the request; a null body opens nothing.
                            ExitDetailActivity.start(this@CarOutActivity, params.parkId, params.plateNumber, t.recordId, t.berthId)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return this@CarOutActivity
                    }
                })
    }

    // Shows the unpaid-charges notice for the plate currently in the label; an empty plate hides
    // the notice and makes no request.
    private fun getOweList() {
        if (tv_car_number.text.isNullOrEmpty()) {
            tv_owe_info.visibility = View.GONE
            return
        }
        ParkService.getOweList(tv_car_number.text.toString(), intent.getStringExtra("parkId"))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarOweDetailEntity>(){
                    override fun onSucceed(t: CarOweDetailEntity?) {
                        t?.let { carOweDetailEntity ->
                            if (carOweDetailEntity.list.isNullOrEmpty()) {
                                tv_owe_info.visibility = View.GONE
                            } else {
                                tv_owe_info.visibility = View.VISIBLE
                                tv_owe_info.text = "提示：当前车牌号为${carOweDetailEntity.plateNumber}的车辆，在本车场历史欠费${carOweDetailEntity.count}次，共计${carOweDetailEntity.totalOwnPay}元。点击查看欠费详情>>"
                                // Colours only the "点击" part of the message so that it reads as
                                // the link.
                                SpanUtil.setTextColorSpan(tv_owe_info, ContextCompat.getColor(this@CarOutActivity, R.color.color_40), "点击")
                                // A new listener is set on each non-empty result, so a click
                                // always opens the most recent plate's details.
                                tv_owe_info.setOnClickListener {
                                    CarOweActivity.start(this@CarOutActivity, carOweDetailEntity.plateNumber, intent.getStringExtra("parkId"))
                                }
                            }
                        }

                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. Each branch that accepts a plate writes it to
        // tv_car_number and then calls getOweList, which keeps the notice in step with the plate
        // shown.
        if (requestCode == Constant.REQUEST_CODE_CAR_NUMBER_SELECT && resultCode == Activity.RESULT_OK) {
            data?.let {
                val carNumber = it.getStringExtra("carNumber")
                tv_car_number.text = carNumber

                getOweList()
            }
        } else if (requestCode == Constant.REQUEST_CODE_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {

            // Resolves mPath to a file and decodes it; if decoding gives null, the plate and the
            // notice stay as they were.
            val filePath = FileUtils.getPath(this, mPath)
            val bitmap = FileUtils.decodeImage(filePath)

            SystemSettingsUtils.getRecognitionMode()
            Log.e("know", "本地识别")

            bitmap?.let {
                tv_car_number.text = PhotographUtils.localRecognition(this, it, 4, filePath)
                getOweList()
            }
        } else if (requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            val contentType = data?.getStringExtra("contentType")
            // Both contentType and plateNumber must be non-empty; otherwise the method returns
            // without touching the screen.
            if (contentType.isNullOrEmpty()) return

            val plateNumber = data?.getStringExtra("plateNumber")
            if (plateNumber.isNullOrEmpty()) return

            val filePath = data?.getStringExtra("filePath")

            Log.e("palte", plateNumber)
            tv_car_number.text = plateNumber
            getOweList()
        } else if (requestCode == Constant.REQUEST_CODE_RECOGNITION_CAR&& resultCode == Activity.RESULT_OK) {
            data?.let {
                // The recognition screen returns its plate under the "number" extra; a null data
                // intent leaves the screen unchanged.
                val number = it.getStringExtra("number")
                tv_car_number.text = number
                getOweList()
            }
        }
    }


    companion object {
        /**
         * Launched for a result with REQUEST_CODE_OUT. parkId feeds every service call on this
         * screen, and a null activity starts nothing.
         */
        fun start(activity: Activity?, parkId: String?) {
            val intent = Intent(activity, CarOutActivity::class.java)
            intent.putExtra("parkId", parkId)
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_OUT)
        }
    }
}
