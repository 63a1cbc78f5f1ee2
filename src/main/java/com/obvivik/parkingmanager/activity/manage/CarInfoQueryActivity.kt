/*
 * Looks up a vehicle's record by plate number and shows it on screen. A plate can come from the
 * manual input screen or from one of several camera or recognition screens, each handled by its
 * own branch of onActivityResult. Every branch writes the plate into tv_car_number and then calls
 * getCarInfo. getCarInfo reads the plate back from that view, sends it with the stored park id to
 * ParkService, and renders the reply into tv_car_info. When photograph mode is on, onCreate opens
 * the camera before the user taps anything.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils

import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.park.CarNumberInputActivity
import com.obvivik.parkingmanager.entity.CarInfoEntity
import com.obvivik.parkingmanager.params.CarInfoQueryParams
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity
import com.obvivik.parkingmanager.recognition.utils.PhotographUtils
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.FileUtils
import com.obvivik.parkingmanager.utils.SystemSettingsUtils

import kotlinx.android.synthetic.main.activity_car_info_query.*

class CarInfoQueryActivity : ToolbarActivity() {

    companion object {
        fun start(activity: Activity?) {
            // Launches the screen with no extras; all plate input arrives later through activity
            // results.
            val intent = Intent(activity, CarInfoQueryActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    // Read only in the REQUEST_CODE_IMAGE_CAMERA branch, where FileUtils resolves this URI to the
    // path of the captured image.
    private var mPath: Uri? = null

    override fun getToolbarTitle(): CharSequence {
        return "车辆查询"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_info_query)

        // Runs once on creation, so in photograph mode the recognition screen opens immediately;
        // the same call also sets whether btn_distinguish is visible.
        setRecognition()

        ll_car_number.setOnClickListener {
            // Passes the plate currently shown, which may be empty, to the input screen.
            CarNumberInputActivity.start(this, tv_car_number.text.toString())
        }

        btn_distinguish.setOnClickListener {
            setRecognition()
        }

        btn_confirm.setOnClickListener {
            // Confirm only closes the screen and returns no result to the caller.
            finish()
        }

    }

    private fun getCarInfo() {
        // With a blank plate no request is sent, so a result branch that sets an empty or null
        // plate ends here.
        if (tv_car_number.text.isNullOrEmpty()) return

        val params = CarInfoQueryParams()
        // The park id is read from shared preferences under "sp_park_id" and sent unchecked.
        params.parkId = SpUtils.getString("sp_park_id")
        params.plateNo = tv_car_number.text.toString()

        ParkService.getCarInfo(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarInfoEntity>() {
                    override fun onSucceed(t: CarInfoEntity?) {
                        if (t != null) {
                            // A reply with both plateNo and parkId empty counts as no record, even
                            // if other fields are filled; a null reply leaves the previous text
                            // unchanged.
                            if (t.plateNo.isNullOrEmpty() && t.parkId.isNullOrEmpty()) {
                                tv_car_info.text = "暂无该车数据"
                            } else {
                                // Kotlin string templates render null fields as the text "null".
                                tv_car_info.text =
                                        "车类型：${t.carTypeName}\n" +
                                                "姓名：${t.userName}\n" +
                                                "地址：${t.addreess}\n" +
                                                "手机号：${t.mobile}\n" +
                                                "车牌号：${t.plateNo}\n" +
                                                "到期时间：${t.endDate}\n" +
                                                "车场名称：${t.pkname}"
                            }
                        }
                    }

                })
    }

    private fun setRecognition() {
        // With photograph mode off, the button is hidden and nothing is launched.
        if (SystemSettingsUtils.isInPhotograph()) {
            btn_distinguish.visibility = View.VISIBLE
            // the recognition type selects which camera mode MemoryCameraActivity uses
            if (SystemSettingsUtils.getRecognitionType() == "0") {
                val intent = Intent(this@CarInfoQueryActivity, MemoryCameraActivity::class.java)
                // Type "0" sends camera=false and "1" sends camera=true; any other type shows the
                // button but launches nothing.
                intent.putExtra("camera", false)
                startActivityForResult(intent, Constant.REQUEST_CODE_RECOGNITION_CAR)
            } else if (SystemSettingsUtils.getRecognitionType() == "1") {
                val intent = Intent(this@CarInfoQueryActivity, MemoryCameraActivity::class.java)
                intent.putExtra("camera", true)
                startActivityForResult(intent, Constant.REQUEST_CODE_RECOGNITION_CAR)
            }
        } else {
            btn_distinguish.visibility = View.GONE

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first matching branch runs, and results that are not RESULT_OK are ignored.
        when {
            requestCode == Constant.REQUEST_CODE_CAR_NUMBER_SELECT && resultCode == Activity.RESULT_OK ->
                if (data != null) {
                    tv_car_number.text = data.getStringExtra("carNumber")
                    getCarInfo()
                }
            requestCode == Constant.REQUEST_CODE_IMAGE_CAMERA && resultCode == Activity.RESULT_OK -> {
                val imgPath = FileUtils.getPath(this, mPath)
                val currentImg = FileUtils.decodeImage(imgPath)
                val mode = SystemSettingsUtils.getRecognitionMode()
                Log.e("know", "本地识别")
                // If the image cannot be decoded, the plate and the query are left unchanged.
                if (currentImg != null) {
                    // The text returned by local recognition replaces the plate outright before
                    // the lookup.
                    tv_car_number.text = PhotographUtils.localRecognition(this, currentImg, 4, imgPath)
                    getCarInfo()
                }
            }
            requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK -> {
                val contentType = data?.getStringExtra("contentType")
                // The plate is used only when both the contentType and plateNumber extras are
                // non-empty.
                if (!contentType.isNullOrEmpty())  {
                    val plate = data?.getStringExtra("plateNumber")
                    if (!plate.isNullOrEmpty())  {
                        val path = data?.getStringExtra("filePath")
                        Log.e("palte", plate)
                        tv_car_number.text = plate
                        getCarInfo()
                    }
                }
            }
            // REQUEST_CODE_RECOGNITION_CAR is the code used in setRecognition(), and the plate
            // comes back under the "number" extra.
            requestCode == Constant.REQUEST_CODE_RECOGNITION_CAR && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    val carNumber = data.getStringExtra("number")
                    // If the "number" extra is missing, the view is cleared and getCarInfo returns
                    // without a request.
                    tv_car_number.setText(carNumber)
                    getCarInfo()
                }
            }
        }
    }
}
