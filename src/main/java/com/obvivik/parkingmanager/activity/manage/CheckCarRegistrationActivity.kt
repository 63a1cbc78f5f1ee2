/*
 * Registers a car during a stock-take by plate number. It collects the plate, car model, entry
 * gate and check time, then posts them through ParkService and closes on success. The plate comes
 * from a manual input screen or from camera recognition, and every result arrives in
 * onActivityResult, which writes it into tv_car_number. carModelId, inGateId and areaId hold the
 * picker choices between clicks, and saveCheckCarRegistration reads them. onCreate sets up the
 * views before the model list can load, because the load's callback writes a default into
 * tv_car_mode.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils
import cn.zhimadi.android.common.util.UiUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.park.CarNumberInputActivity
import com.obvivik.parkingmanager.adapter.CarModelSelectAdapter
import com.obvivik.parkingmanager.adapter.GateSelectAdapter
import com.obvivik.parkingmanager.entity.CarModelSelectEntity
import com.obvivik.parkingmanager.entity.GateSelectEntity
import com.obvivik.parkingmanager.params.CheckCarRegistrationParams
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity
import com.obvivik.parkingmanager.recognition.utils.PhotographUtils
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.FileUtils
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.utils.TimeUtil
import com.obvivik.parkingmanager.view.pop.CarModelSelectPop

import kotlinx.android.synthetic.main.activity_check_car_registration.*

class CheckCarRegistrationActivity : ToolbarActivity() {

    // Filled either by the default "小车" lookup in getCarModelList or by the model picker; the
    // confirm button refuses to submit while this is null or empty.
    private var carModelId: String? = null
    // inGateId and areaId are written only together, by the gate picker, so both come from the
    // same gate or both stay null. Neither one is checked before submitting.
    private var inGateId: String? = null
    private var areaId: String? = null

    // Cache of the last successful model fetch; while it is null or empty, tapping the model row
    // fetches again instead of opening the picker.
    private var carModelList: List<CarModelSelectEntity>? = null

    //进场通道
    private var inGateList = arrayListOf<GateSelectEntity>()

    private var mPath: Uri? = null

    companion object {
        /**
         * With a null activity the safe call skips startActivity, so nothing is launched.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, CheckCarRegistrationActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_car_registration)
        initView()
        getCarModelList()
        // Runs last, so when entry photos are enabled the camera opens as soon as the screen
        // appears, on top of the form.
        setRecognition()
    }

    private fun initView() {
        setToolbarTitle("按车牌盘点")

        // The same text is later parsed by TimeUtil.strCalendar to seed the picker and is sent
        // unchanged as inTime.
        tv_check_time.text = TimeUtil.getTimeToMinute()

        ll_check_time.setOnClickListener {
            showDateSelectDialog()
        }

        ll_car_number.setOnClickListener {
            // The current plate text is passed along; onActivityResult reads the "carNumber" extra
            // for REQUEST_CODE_CAR_NUMBER_SELECT.
            CarNumberInputActivity.start(this, tv_car_number.text.toString())
        }

        ll_car_mode.setOnClickListener {
            // A fetch started here only fills the cache and the default; the picker opens on the
            // next tap.
            if (carModelList.isNullOrEmpty()) {
                getCarModelList()
            } else {
                showCarModelSelectDialog(carModelList)
            }
        }

        ll_in_gate.setOnClickListener {
            // Here the loader opens the picker itself once the gates arrive, so one tap is enough.
            if (inGateList.isEmpty()) {
                getGateList()
            } else {
                showInGateSelectDialog()
            }
        }

        btn_distinguish.setOnClickListener {
            setRecognition()
        }

        btn_confirm.setOnClickListener {
            // Only the plate and the model are required; the gate, area and time go out as they
            // are.
            if (tv_car_number.text.isNullOrEmpty()) {
                ToastUtils.show("请填写车牌号码")
                return@setOnClickListener
            }

            if (carModelId.isNullOrEmpty()) {
                ToastUtils.show("请选择车型")
                return@setOnClickListener
            }

            saveCheckCarRegistration()
        }
    }

    //获取车型列表
    private fun getCarModelList() {
        ParkService.getCarModelList(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<CarModelSelectEntity>?>() {
                override fun onSucceed(bean: List<CarModelSelectEntity>?) {
                    bean?.let {
                        carModelList = it
                        // Picks the first entry named exactly "小车". With [大车, 小车] it picks the
                        // second. If no entry matches, return leaves the label and id unset, but
                        // the list stays cached because it was assigned first.
                        val smallCar =
                            it.firstOrNull { carModel -> carModel.CarModelName == "小车" }
                                ?: return
                        tv_car_mode.text = "小车"
                        carModelId = smallCar.CarModelID
                    }
                }
            })
    }

    private fun setRecognition() {
        // When the photo setting is on, the button is shown. Type "0" opens the camera with
        // "camera" false and type "1" with true. Any other type shows the button but launches
        // nothing.
        if(SystemSettingsUtils.isInPhotograph()){ //进场拍照功能是打开状态
            btn_distinguish.visibility = View.VISIBLE
            if (SystemSettingsUtils.getRecognitionType() == "0") {
                //拍照识别
                val intentCamera = Intent(this@CheckCarRegistrationActivity, MemoryCameraActivity::class.java)
                intentCamera.putExtra("camera", false)
                // Both camera modes return through REQUEST_CODE_RECOGNITION_CAR, where the plate is
                // read from "number".
                startActivityForResult(intentCamera, Constant.REQUEST_CODE_RECOGNITION_CAR)
            } else if (SystemSettingsUtils.getRecognitionType() == "1") {
                //连拍识别
                val intentCamera = Intent(this@CheckCarRegistrationActivity, MemoryCameraActivity::class.java)
                intentCamera.putExtra("camera", true)
                startActivityForResult(intentCamera, Constant.REQUEST_CODE_RECOGNITION_CAR)
            }
        } else {//进场拍照功能是关闭状态
            btn_distinguish.visibility = View.GONE
        }
    }

    //获取进场通道列表
    private fun getGateList() {
        ParkService.getGateList(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GateSelectEntity>?>() {
                override fun onSucceed(bean: List<GateSelectEntity>?) {
                    // Clearing first keeps repeated fetches from piling up duplicates. Only gates
                    // with iostate "1" are kept, and the picker opens even if the filtered list
                    // ends up empty.
                    inGateList.clear()
                    bean?.let {
                        for (gateSelect in it) {
                            if (gateSelect.iostate == "1") {
                                inGateList.add(gateSelect)
                            }
                        }
                    }
                    showInGateSelectDialog()
                }
            })
    }

    //点车牌盘点
    private fun saveCheckCarRegistration() {
        // The plate and time are taken from the on-screen text at submit time, not from separate
        // fields.
        val params = CheckCarRegistrationParams()
        params.parkId = SpUtils.getString("sp_park_id")
        params.plateNumber = tv_car_number.text.toString()
        params.carModelId = carModelId
        params.inGateId = inGateId
        params.areaId = areaId
        params.inTime = tv_check_time.text.toString()
        params.inOperateId = SpUtils.getString("sp_user_id")

        ParkService.saveCheckCarRegistration(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                // Returning the activity gives the observer a context for its progress dialog
                // while the request runs; on success finish() closes the screen.
                override fun showProgressDialog(): Context? = activity

                override fun showToast(): Boolean = true

                override fun onSucceed(bean: Any?) {
                    finish()
                }
            })
    }

    //时间选择
    private fun showDateSelectDialog() {
        val context:Context = this@CheckCarRegistrationActivity
        // The picker starts at the time currently shown. The flag array shows year through minute
        // but no seconds, which matches the "yyyy-MM-dd HH:mm" format written back on selection.
        val builder = TimePickerBuilder(context,
            OnTimeSelectListener { date, _ ->//选中事件回调
                if (date != null) {
                    tv_check_time.text = TimeUtil.dataToString(date, "yyyy-MM-dd HH:mm")
                }

            })
            .setTimeSelectChangeListener { }
            .setDate(TimeUtil.strCalendar(tv_check_time.text.toString()))
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setItemVisibleCount(7)//设置最大的item显示数量
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(true)//透明度渐变

                    .setCancelColor(ContextCompat.getColor(context, R.color.color_30))
                    .setSubmitColor(ContextCompat.getColor(context, R.color.color_40))

        val picker: TimePickerView = builder.build()
        picker.show()

    }

    //选择车型
    private fun showCarModelSelectDialog(carModelList: List<CarModelSelectEntity>?) {
        val pop = CarModelSelectPop(this)
        // selectId lets the adapter mark the model that is already chosen; picking an item
        // replaces both the label and carModelId, then dismisses the popup.
        val adapter = CarModelSelectAdapter(carModelList?.toMutableList())
        adapter.selectId = carModelId
        adapter.setOnItemClickListener { adapter1, _, position ->
            val carModel = adapter1.getItem(position) as CarModelSelectEntity
            tv_car_mode.text = carModel.CarModelName
            carModelId = carModel.CarModelID
            pop.disMiss()
        }
        pop.setAdapter(adapter)
        pop.show(ll_car_mode)
    }

    //选择进入通道
    private fun showInGateSelectDialog() {
        // The model popup class is reused for gates, with its title changed below.
        val pop = CarModelSelectPop(this)
        if (inGateList.size > 10) {
            // Past ten gates the list is capped at ten rows of 50dp plus 16px. If dp2px(50f) gives
            // 150 on a 3x screen, the height is 1516px; otherwise it wraps its content.
            val layoutParams = pop.recyclerView?.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = UiUtils.dp2px(50f).times(10) +16
        } else {
            val layoutParams = pop.recyclerView?.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val adapter = GateSelectAdapter(inGateList)
        adapter.selectId = inGateId
        adapter.setOnItemClickListener { adapter1, _, position ->
            val gate = adapter1.getItem(position) as GateSelectEntity
            tv_in_gate.text = gate.gatename
            inGateId = gate.gateid
            // areaId is taken from the chosen gate, so choosing another gate also replaces the
            // area.
            areaId = gate.areaid
            pop.disMiss()
        }
        pop.setAdapter(adapter)
        pop.setTitle("选择进通道")
        pop.show(ll_in_gate)
    }

    // Each branch needs RESULT_OK, so a cancelled screen leaves the plate as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_CAR_NUMBER_SELECT && resultCode == Activity.RESULT_OK) {
            //输入车牌
            data?.let {
                tv_car_number.text = data.getStringExtra("carNumber")
            }
        } else if (requestCode == Constant.REQUEST_CODE_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
            val path: String? = FileUtils.getPath(this, mPath)
            val bitmap = FileUtils.decodeImage(path)
            SystemSettingsUtils.getRecognitionMode()
            Log.e("know", "本地识别")
            bitmap?.let {
                // Recognition runs on the decoded bitmap; if decoding yields null, the plate text
                // stays unchanged.
                tv_car_number.text = PhotographUtils.localRecognition(this, it, 4, path)
            }
        } else if (requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {//连拍识别
            val contentType = data?.getStringExtra("contentType")
            val plateNumber = data?.getStringExtra("plateNumber")

            // A burst result is applied only when both contentType and plateNumber are non-empty.
            if (!contentType.isNullOrEmpty() && !plateNumber.isNullOrEmpty()) {
                data?.getStringExtra("filePath")
                Log.e("palte", plateNumber)
                tv_car_number.text = plateNumber
            }
        } else if (requestCode == Constant.REQUEST_CODE_RECOGNITION_CAR && resultCode == Activity.RESULT_OK) {
            //拍照、连拍识别
            if (data != null) {
                // A missing "number" extra sets the text to null, which leaves the plate field
                // empty.
                val plateNumber = data.getStringExtra("number")
                tv_car_number.text = plateNumber
            }

        }
    }

}
