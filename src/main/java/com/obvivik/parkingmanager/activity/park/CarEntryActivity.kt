/*
 * Collects the details of a vehicle entering a car park and submits one entry record to the
 * server. On creation it reads the launch extras, fetches the car model and car type lists to
 * preselect defaults, and may open a plate-recognition camera straight away. The plate, gate,
 * entry time and photos are then filled in through pickers and child activities, and their results
 * arrive in onActivityResult. A photo goes from a MediaStore URI to a compressed file to an
 * upload, after which the server string feeds the photo grid and a Base64 copy is kept for
 * submission. Submitting checks plate, model and type, picks one of two service calls by a stored
 * online flag, and on success either hands the result to PrintAoLai or finishes.
 */
package com.obvivik.parkingmanager.activity.park

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils
import cn.zhimadi.android.common.util.UiUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.CarEntryPhotoAdapter
import com.obvivik.parkingmanager.adapter.CarModelSelectAdapter
import com.obvivik.parkingmanager.adapter.GateSelectAdapter
import com.obvivik.parkingmanager.entity.CarEntryEntity
import com.obvivik.parkingmanager.entity.CarModelSelectEntity
import com.obvivik.parkingmanager.entity.CarTypeSelectEntity
import com.obvivik.parkingmanager.entity.GateSelectEntity
import com.obvivik.parkingmanager.params.CarRoadInParams
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity
import com.obvivik.parkingmanager.recognition.utils.PhotographUtils
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.FileUtils
import com.obvivik.parkingmanager.utils.PrintAoLai
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.utils.TimeUtil
import com.obvivik.parkingmanager.view.SpaceGridItemDecoration
import com.obvivik.parkingmanager.view.dialog.PermissionConfirmDialog
import com.obvivik.parkingmanager.view.pop.CarModelSelectPop
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Date

/**
 * 车辆入场
 * */
class CarEntryActivity: ToolbarActivity() {
    companion object {
        /**
         * The safe call on activity means a null activity launches nothing. An entryType of 0
         * hides the berth code row on the opened screen.
         */
        fun start(
            activity: Activity?,
            entryType: Int,
            parkId: String?,
            berthCode: String?,
            recordID: String?,
            berthId: String?
        ) {
            val intent = Intent(activity, CarEntryActivity::class.java)
            intent.putExtra("entryType", entryType)
            intent.putExtra("parkId", parkId)
            intent.putExtra("berthCode", berthCode)
            intent.putExtra("recordId", recordID)
            intent.putExtra("berthId", berthId)
            // The caller receives the outcome under REQUEST_CODE_ENTRY. These extra keys must match
            // the reads in initView, saveCarIn and the service calls; note that recordID is stored
            // as "recordId".
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_ENTRY)
        }
    }
    /**
     * Read once in initView. A value of 0 hides the berth code row, and any other value shows it.
     */
    private var entryType: Int = 0
    /**
     * Stays null until getCarModelList succeeds with a non-null list. While it is null or empty,
     * tapping the model row refetches instead of opening the picker.
     */
    private var carModelList: List<CarModelSelectEntity>? = null
    /**
     * Holds only gates whose iostate is "1". getGateList clears and refills it on each success,
     * and the gate adapter is built directly on this list.
     */
    private var inGateList: ArrayList<GateSelectEntity> = arrayListOf()
    /**
     * Set only when the car type list contains an entry named "临时车", and no control here changes
     * it. If the server returns no such entry, submission stays blocked by the "车类不能为空" check.
     */
    private var carTypeId: String? = null
    /**
     * Required for submission. It is preselected from the "小车" model when the list loads, or set
     * by choosing a model in the popup.
     */
    private var carModelId: String? = null
    /**
     * Set together with areaId when a gate is picked. It is optional, so the entry may be sent
     * with both still null.
     */
    private var inGateId: String? = null
    private var areaId: String? = null
    /**
     * Replaced on every camera launch. The entry is deleted through FileUtils after the upload
     * succeeds or fails.
     */
    private var photoCameraPath: Uri? = null
    /**
     * Gets one Base64 string per successful upload, in upload order. It is sent as base64List only
     * when it is non-empty.
     */
    private var baseImageList: ArrayList<String?> = arrayListOf()
    /**
     * Holds the strings the upload service returns. The lazy adapter wraps this same list
     * instance, so adding to it and calling notifyDataSetChanged refreshes the grid.
     */
    private var uploadImageList: ArrayList<String> = arrayListOf()
    private var mPath: Uri? = null

    private val carEntryPhotoAdapter: CarEntryPhotoAdapter by lazy {
        CarEntryPhotoAdapter(uploadImageList)
    }

    /**
     * initView must run first, because it reads entryType and wires the views that the later
     * callbacks write into. The two list fetches run independently, and setRecognition may start
     * the camera before the user touches anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_entry)
        initView()
        getCarModelList()
        getCarTypeList()
        setRecognition()
    }

    private fun initView() {
        setToolbarTitle("车辆入场")
        entryType = intent.getIntExtra("entryType", 0)

        findViewById<LinearLayout>(R.id.ll_berth_code).visibility = if (entryType == 0) View.GONE else View.VISIBLE

        // Defaults to the current time to the minute. The time picker parses this text back to set
        // its start position, and saveCarIn sends the text unchanged as inTime.
        findViewById<TextView>(R.id.tv_entry_time).text = TimeUtil.getTimeToMinute()
        findViewById<LinearLayout>(R.id.ll_entry_time).setOnClickListener {
            showDateSelectDialog()
        }
        findViewById<TextView>(R.id.tv_berth_code).text = intent.getStringExtra("berthCode")
        // Passes the current plate text so it can be edited. onActivityResult reads a "carNumber"
        // extra under REQUEST_CODE_CAR_NUMBER_SELECT.
        findViewById<LinearLayout>(R.id.ll_car_number).setOnClickListener {
            val carNumber = findViewById<TextView>(R.id.tv_car_number).text.toString()
            CarNumberInputActivity.start(this, carNumber)
        }
        // When the list is empty, the tap only refetches it, and a successful fetch preselects
        // "小车" without opening the picker. A second tap is then needed to choose.
        findViewById<LinearLayout>(R.id.ll_car_mode).setOnClickListener {
            if (carModelList.isNullOrEmpty()) {
                getCarModelList()
            } else {
                showCarModelSelectDialog(carModelList)
            }
        }
        // Unlike the model row, getGateList opens the gate picker itself on success, even when the
        // filtered list ends up empty.
        findViewById<LinearLayout>(R.id.ll_in_gate).setOnClickListener {
            if (inGateList.isNullOrEmpty()) {
                getGateList()
            } else {
                showInGateSelectDialog()
            }
        }
        // Photos are only allowed once a plate is shown. The permission dialog path finally
        // launches the system camera.
        findViewById<LinearLayout>(R.id.ll_photo).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_car_number).text.isNullOrEmpty()) {
                ToastUtils.show("请先选择车牌号码")
            } else {
                showPermissionDialog()
            }
        }
        // A three-column grid with 12dp spacing, without edge spacing according to the false flag
        // passed to SpaceGridItemDecoration.
        findViewById<RecyclerView>(R.id.rcy_photo).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcy_photo).addItemDecoration(
            SpaceGridItemDecoration(
                3,
                UiUtils.dp2px(this, 12f),
                false
            )
        )
        findViewById<RecyclerView>(R.id.rcy_photo).adapter = carEntryPhotoAdapter

        //本地识别
        findViewById<Button>(R.id.btn_distinguish).setOnClickListener {
          setRecognition()
        }

        // 车辆入场
        findViewById<Button>(R.id.btn_entry).setOnClickListener {
            // Checks run in order plate, model, type, and the first failure shows its toast and
            // stops. Gate and photos are not required.
            if (findViewById<TextView>(R.id.tv_car_number).text.isNullOrEmpty()) {
                ToastUtils.show("请填写车牌号码")
                return@setOnClickListener
            }
            if (carModelId.isNullOrEmpty()) {
                ToastUtils.show("请选择车型")
                return@setOnClickListener
            }
            if (carTypeId.isNullOrEmpty()) {
                ToastUtils.show("车类不能为空")
                return@setOnClickListener
            }
            saveCarIn()
        }
    }
    /**
     * This runs from onCreate, so with in-photograph enabled the recognition camera opens as soon
     * as the screen starts. Recognition types other than "0" and "1" only show the button. The
     * result comes back under REQUEST_CODE_RECOGNITION_CAR.
     */
    private fun setRecognition() {
        if (SystemSettingsUtils.isInPhotograph()) {
            findViewById<Button>(R.id.btn_distinguish).visibility = View.VISIBLE
            if (SystemSettingsUtils.getRecognitionType() == "0") {
                val intentCamera = Intent(this, MemoryCameraActivity::class.java)
                // Type "0" passes camera=false and type "1" passes camera=true.
                // MemoryCameraActivity decides what the flag means.
                intentCamera.putExtra("camera", false)
                startActivityForResult(intentCamera, Constant.REQUEST_CODE_RECOGNITION_CAR)
            } else if (SystemSettingsUtils.getRecognitionType() == "1") {
                val intentCamera = Intent(this, MemoryCameraActivity::class.java)
                intentCamera.putExtra("camera", true)
                startActivityForResult(intentCamera, Constant.REQUEST_CODE_RECOGNITION_CAR)
            }
        } else {
            findViewById<Button>(R.id.btn_distinguish).visibility = View.GONE
        }
    }

    /** 查询车型列表*/
    private fun getCarModelList() {
        ParkService.getCarModelList(intent.getStringExtra("parkId"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<CarModelSelectEntity>?>() {
                override fun onSucceed(t: List<CarModelSelectEntity>?) {
                    // A null list leaves carModelList as it was. If no model is named "小车",
                    // nothing is preselected and the user must pick one.
                    t?.let {
                        carModelList = it
                        it
                            .firstOrNull { m-> m.CarModelName == "小车" }
                            ?.let {m ->
                                findViewById<TextView>(R.id.tv_car_mode).text = "小车"
                                carModelId = m.CarModelID
                            }
                    }
                }
            })
    }

    /** 查询车类列表*/
    private fun getCarTypeList() {
        ParkService.getCarTypeList(intent.getStringExtra("parkId"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<CarTypeSelectEntity>?>() {
                override fun onSucceed(t: List<CarTypeSelectEntity>?) {
                    t?.let {
                        // Every entry is scanned, so if several are named "临时车", the last one's ID
                        // wins.
                        it.forEach {m->
                            if (m.CarTypeName == "临时车") {
                                carTypeId = m.CarTypeID
                            }
                        }
                    }
                }
            })
    }

    /** 查询通道列表*/
    private fun getGateList() {
        ParkService.getGateList(intent.getStringExtra("parkId"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GateSelectEntity>?>() {
                override fun onSucceed(t: List<GateSelectEntity>?) {
                    // Clearing first keeps repeated fetches from stacking duplicate gates in the
                    // shared list.
                    inGateList.clear()
                    t?.let {
                        it.forEach {m->
                            if (m.iostate == "1") {
                                inGateList.add(m)
                            }
                        }
                    }
                    // Runs even when the response is null, which then opens a picker with no
                    // gates.
                    showInGateSelectDialog()
                }
            })
    }

    /** 入场时间选择弹框*/
    private fun showDateSelectDialog() {
        // On confirm, the chosen date is written back as "yyyy-MM-dd HH:mm". The type array hides
        // the seconds column, so the minutes precision of the default text is kept.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            date?.let {
                findViewById<TextView>(R.id.tv_entry_time).text = TimeUtil.dataToString(date, "yyyy-MM-dd HH:mm")
            }
        })
            .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
                override fun onTimeSelectChanged(date: Date?) {}
            })
            .setDate(TimeUtil.strCalendar(findViewById<TextView>(R.id.tv_entry_time).text.toString()))
            .setType(booleanArrayOf(true, true, true, true, true, false)) //分别对应 年月日时分秒
            .setItemVisibleCount(7)
            .setLineSpacingMultiplier(3.0f)
            .isAlphaGradient(true)
            .setCancelColor(ContextCompat.getColor(this, R.color.color_30))
            .setSubmitColor(ContextCompat.getColor(this, R.color.color_40))
            .build()
        pvTime.show()
    }

    /** 车型选择提示框*/
    private fun showCarModelSelectDialog(carModelList: List<CarModelSelectEntity>?) {
        // A new popup and adapter are built on every open. selectId marks the current model, and
        // the popup is anchored to the photo row.
        val pop = CarModelSelectPop(this)
        // The adapter receives a mutable copy, so changes inside it do not touch carModelList.
        val adapter = CarModelSelectAdapter(carModelList?.toMutableList())
        adapter.selectId = carModelId
        adapter.setOnItemClickListener { ada, _, i ->
            val entity = ada.getItem(i) as CarModelSelectEntity
            findViewById<TextView>(R.id.tv_car_mode).text = entity.CarModelName
            carModelId = entity.CarModelID
            pop.disMiss()
        }
        pop.setAdapter(adapter)
        pop.show(findViewById(R.id.ll_photo))
    }

    /** 入口选择提示框*/
    private fun showInGateSelectDialog() {
        // Gates reuse the model popup class, with only the title and adapter changed.
        val pop = CarModelSelectPop(this)
        val size = inGateList.size
        val layoutParams: LinearLayout.LayoutParams = pop.recyclerView?.layoutParams as LinearLayout.LayoutParams
        // Caps the list at ten rows once there are more than ten gates. For example, if dp2px(50f)
        // gives 150 px, then 12 gates get a height of 150 × 10 + 16 = 1516 px. Ten or fewer gates
        // wrap their content.
        layoutParams.height = if (size > 10) {
            UiUtils.dp2px(50f) * 10 + 16
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val adapter = GateSelectAdapter(inGateList)
        adapter.selectId = inGateId
        adapter.setOnItemClickListener { ada, _, i ->
            val entity = ada.getItem(i) as GateSelectEntity
            findViewById<TextView>(R.id.tv_in_gate).text = entity.gatename
            inGateId = entity.gateid
            areaId = entity.areaid
            pop.disMiss()
        }
        pop.setAdapter(adapter)
        pop.setTitle("选择进通道")
        pop.show(findViewById(R.id.ll_photo))
    }

    /** 保存车辆入场拍照上传的图片*/
    private fun uploadImage(imagePath: String) {
        val imageFile = File(imagePath)
        // On a missing file this returns before any upload, and the MediaStore entry in
        // photoCameraPath is left in place.
        if (!imageFile.exists()) {
            ToastUtils.show("文件不存在，请修改文件路径");
            return;
        }
        ParkService.image(imageFile, intent.getStringExtra("parkId"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<String?>() {
                // Returning the activity lets HttpObserver show its progress dialog during the
                // upload.
                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onSucceed(t: String?) {
                    t?.let {
                        // A null response adds nothing to the grid, but the Base64 copy below is
                        // still appended, so the two lists need not have the same length.
                        uploadImageList.add(it)
                    }
                    carEntryPhotoAdapter.notifyDataSetChanged()
                    if (uploadImageList.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_upload_photo).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_upload_photo).visibility = View.GONE
                    }
                    // The Base64 must be read before the next line deletes the compressed file.
                    // Swapping these two lines would encode a file that no longer exists.
                    baseImageList.add(FileUtils.imageToBase64(imagePath))
                    FileUtils.deletePathImage(imageFile)
                    FileUtils.deleteUriImage(this@CarEntryActivity, photoCameraPath)
                }

                // Failure also removes both the compressed file and the MediaStore entry, so a
                // retry needs a new photo.
                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    FileUtils.deletePathImage(imageFile)
                    FileUtils.deleteUriImage(this@CarEntryActivity, photoCameraPath)
                }
            })
    }

    /** 车辆入场*/
    private fun saveCarIn() {
        // Everything is read at submit time: IDs from the launch extras, plate and time from the
        // views, and the model, type and gate IDs from the fields.
        val params = CarRoadInParams().apply {
            this.parkId = intent.getStringExtra("parkId")
            this.recordId = intent.getStringExtra("recordId")
            this.plateNumber = findViewById<TextView>(R.id.tv_car_number).text.toString()
            this.carTypeId = this@CarEntryActivity.carTypeId
            this.carModelId = this@CarEntryActivity.carModelId
            this.inGateId = this@CarEntryActivity.inGateId
            this.areaId = this@CarEntryActivity.areaId
            this.berthId = intent.getStringExtra("berthId")
            this.inTime = findViewById<TextView>(R.id.tv_entry_time).text.toString()
            // The operator ID comes from the "sp_user_id" preference, not from this screen.
            this.inOperateId = SpUtils.getString("sp_user_id")
            // Without photos, base64List keeps whatever default CarRoadInParams gives it.
            if (baseImageList.isNotEmpty()) {
                this.base64List = baseImageList
            }
        }
        // A stored online flag of "1" or "9" sends the entry through saveCarInTwo. Any other
        // value, including none, uses saveCarIn.
        val observable = if ((SpUtils.getString("sp_online_flag") == "1") || (SpUtils.getString(
                "sp_online_flag"
            ) == "9")
        ) {
            ParkService.saveCarInTwo(params)
        } else {
            ParkService.saveCarIn(params)
        }
        observable.compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CarEntryEntity?>() {
                override fun showProgressDialog(): Context {
                    return activity
                }

                override fun onSucceed(t: CarEntryEntity?) {
                    // A null entity neither prints nor finishes, so the screen stays open. When
                    // printing is enabled on a "PDA" model, finish is not called here.
                    t?.let {
                        if (SystemSettingsUtils.isInPrint() && "PDA" == AppUtils.getSystemModel()) {
                            PrintAoLai().printEntryCarInfo(this@CarEntryActivity, it)
                        } else {
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * 显示存储权限确认框
     */
    private fun showPermissionDialog() {
        // The preference is set only after the permissions are granted once, so later taps skip
        // the explanation dialog but still go through the RxPermissions request.
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission()
        } else {
            PermissionConfirmDialog.newInstance("是否允许智慧车场收费移动终端系统访问摄像头、相册和存储权限？以便于使用图片上传功能，拒绝或取消授权不影响使用其他功能。").let {
                it.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                    override fun onConfirm(type: Int) {
                        // Only TYPE_AGREE proceeds to the permission request. Any other type
                        // just closes the dialog.
                        if (type == PermissionConfirmDialog.TYPE_AGREE) {
                            judgePermission()
                        }
                    }
                })
                it.show(supportFragmentManager, "permission")
            }
        }
    }

    fun judgePermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(b: Boolean?) {
                    // RxPermissions emits true only when both camera and storage are granted.
                    // Otherwise the user sees "权限不足" and no camera starts.
                    if (b == true) {
                        // Recording consent here is what lets showPermissionDialog skip its dialog
                        // next time.
                        SpUtils.put("sp_is_album_permission_agree", true)
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // This inserts an empty JPEG entry whose URI the camera writes into through
                        // EXTRA_OUTPUT. The URI is kept in photoCameraPath for the
                        // REQUEST_CODE_START_CAMERA result. If insert returns null, that branch
                        // does nothing.
                        val values = ContentValues(1)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        photoCameraPath = contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoCameraPath)
                        startActivityForResult(cameraIntent, Constant.REQUEST_CODE_START_CAMERA)
                    } else {
                        ToastUtils.show("权限不足")
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch matches one request code. Apart from the REQUEST_CODE_RECOGNITION_CAR
        // branch, only RESULT_OK is handled, and a cancelled child changes nothing.
        if (requestCode == Constant.REQUEST_CODE_CAR_NUMBER_SELECT && resultCode == Activity.RESULT_OK) {
            data?.let {
                findViewById<TextView>(R.id.tv_car_number).text = it.getStringExtra("carNumber")
            }
        } else if (requestCode == Constant.REQUEST_CODE_START_CAMERA && resultCode == Activity.RESULT_OK) {
            // The path goes URI to file path, then compressed copy, then upload. If getPath or
            // compressImage returns null, the method returns silently and no upload happens.
            this.photoCameraPath?.let {
                FileUtils.getPath(this, it)?.let { imagePath ->
                    uploadImage(FileUtils.compressImage(imagePath) ?: return)
                }
            }
        }
        //本地识别
        else if (requestCode == Constant.REQUEST_CODE_IMAGE_CAMERA &&resultCode == Activity.RESULT_OK) {
            val path = FileUtils.getPath(this, mPath)
            val bitmap = FileUtils.decodeImage(path)
            SystemSettingsUtils.getRecognitionMode()
            Log.e("know", "本地识别")
            // The plate text is replaced only when the image decodes to a bitmap.
            if (bitmap != null) {
                findViewById<TextView>(R.id.tv_car_number).text =     PhotographUtils.localRecognition(this,  bitmap, 4, path)
            }
        } else if (requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            val contentType = data?.getStringExtra("contentType")
            // The plate is taken only when both contentType and plateNumber are non-empty, so an
            // empty recognition keeps the plate the user already has.
            if (data != null && !contentType.isNullOrEmpty()) {
                val plateNumber = data.getStringExtra("plateNumber")
                if (!plateNumber.isNullOrEmpty()) {
                    val path=  data.getStringExtra("filePath")
                    Log.e("palte", plateNumber)
                    findViewById<TextView>(R.id.tv_car_number).text = plateNumber
                }
            }
        } else if (requestCode == Constant.REQUEST_CODE_RECOGNITION_CAR && resultCode == Activity.RESULT_OK && data != null) {
            val number = data.getStringExtra("number")
            findViewById<TextView>(R.id.tv_car_number).text = number
        }
    }
}
