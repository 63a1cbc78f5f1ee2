/*
 * Looks up a vehicle's unpaid parking orders by plate and lets the user pay the checked ones in
 * cash or by a QR code. A plate comes from the start intent, the plate input screen or camera
 * recognition, and each new plate is sent to onLoad. Selection lives in each list item's isChecked
 * flag. getCheckList, count and every payment request rebuild their input from that flag, so
 * nothing else stores the selection. The QR path runs getSelectOweInfo, then showPayDialog, then
 * intervalWork, which calls checkOnlinePay until the order is paid or the polls run out.
 */
package com.obvivik.parkingmanager.activity.park

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.adapter.CarOweAdapter
import com.obvivik.parkingmanager.entity.CarOweDetailEntity
import com.obvivik.parkingmanager.entity.CarOweListEntity
import com.obvivik.parkingmanager.entity.CarOweScanPayEntity
import com.obvivik.parkingmanager.params.CarOweCashParams
import com.obvivik.parkingmanager.recCar.MemoryCameraActivity
import com.obvivik.parkingmanager.recognition.utils.PhotographUtils
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.FileUtils
import com.obvivik.parkingmanager.utils.NumberUtils
import com.obvivik.parkingmanager.utils.QRCodeUtil
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_car_owe.*
import java.util.concurrent.TimeUnit

class CarOweActivity : ListActivity<CarOweAdapter, CarOweListEntity>() {

    /**
     * Subscription of the payment-status poll, kept so a successful check, the last tick and
     * onDestroy can stop it.
     */
    private var timer: Disposable? = null
    /**
     * Read in onActivityResult as the location of the photo for the REQUEST_CODE_IMAGE_CAMERA
     * result.
     */
    private var mPath: Uri? = null
    /**
     * QR payment dialog currently shown, dismissed by a successful status check or by the last
     * poll tick.
     */
    private var payDialog: DialogPlus? = null

    companion object {
        /**
         * Both extras may be null; parkId is read again in every onLoad to narrow the arrears
         * query.
         */
        fun start(activity: Activity?, carNumber: String?, parkId: String?) {
            val intent = Intent(activity, CarOweActivity::class.java)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("parkId", parkId)
            // The caller receives the result under REQUEST_CODE_CAR_OWE.
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_CAR_OWE)
        }
    }

    override fun onCreateAdapter(): CarOweAdapter {
        return CarOweAdapter(list)
    }

    override fun onCreateContentResId(): Int = R.layout.activity_car_owe

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("欠费查询")
        // Runs before the plate is filled in, so with photographing enabled the camera screen
        // opens as soon as this screen starts.
        setRecognition()
        tv_car_number.text = intent.getStringExtra("carNumber")
        ll_car_number.setOnClickListener {
            CarNumberInputActivity.start(this, tv_car_number.text.toString())
        }
        btn_distinguish.setOnClickListener {
            setRecognition()
        }
        btn_scan_pay.setOnClickListener {
            // Both pay buttons need at least one checked order; otherwise they only show a toast.
            if (getCheckList().isEmpty()) {
                ToastUtils.show("请选择一条欠费订单")
            } else {
                getSelectOweInfo()
            }
        }
        btn_cash.setOnClickListener {
            if (getCheckList().isEmpty()) {
                ToastUtils.show("请选择一条欠费订单")
            } else {
                payCarOweCash()
            }
        }
    }

    override fun isOpenResumeLoad(): Boolean = false

    override fun onLoad(isLoadMore: Boolean) {
        // With no plate, the list is emptied without a request and count() resets the cash label
        // to zero.
        if (tv_car_number.text == null || tv_car_number.text.isEmpty()) {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            count()
            return
        }
        ParkService.getOweList(tv_car_number.text.toString(), intent.getStringExtra("parkId"))
                .compose(ResponseTransformer.transform<CarOweDetailEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CarOweDetailEntity>() {
                    override fun onSucceed(t: CarOweDetailEntity?) {
                        t?.list?.run {
                            // A single returned order is checked automatically, so it can be paid
                            // without tapping it first.
                            if (isNotEmpty() && size == 1) {
                                this[0].isChecked = true
                            }
                            onLoadSuccess(this)
                        }
                        // Runs even when the response or its list is null, so the cash label
                        // always matches the current selection.
                        count()
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val data = adapter.getItem(position) as CarOweListEntity
        // Collects the parkId of the checked orders; flag keeps only the result for the last one.
        // Tapping an already checked row always passes, so unchecking is never blocked.
        if (getCheckList().isNotEmpty()) {
            var flag = true
            for (item in getCheckList()) {
                flag = data.isChecked || data.parkId == item.parkId
            }
            if (flag) {
                data.isChecked = !data.isChecked
            } else {
                ToastUtils.show("不同车场不能一起支付")
            }
        } else {
            data.isChecked = !data.isChecked
        }
        count()
        adapter.notifyItemChanged(position)
    }

    /**
     * Sums owePay of the checked orders into the cash button label. For example, orders of 12.5
     * and 7.5 give a total of 20.0, formatted by NumberUtils.toStringDecimal.
     */
    private fun count() {
        var total = 0.0
        for (item in getCheckList()) {
            total += NumberUtils.toDouble(item.owePay)
        }
        btn_cash.text = "现金${NumberUtils.toStringDecimal(total)}元"
    }

    /**
     * Builds a fresh list on every call by scanning all adapter data, so the loops below rescan
     * the whole list on each index.
     */
    private fun getCheckList():List<CarOweListEntity> {
        val checkList = arrayListOf<CarOweListEntity>()
        adapter.data.forEach {
            if (it.isChecked)
                checkList.add(it)
        }
        return checkList
    }

    /**
     * Recognition type "0" and "1" both open MemoryCameraActivity and differ only in the camera
     * extra. Any other value starts nothing but still shows the button.
     */
    private fun setRecognition() {
        if (SystemSettingsUtils.isInPhotograph()) {
            btn_distinguish.visibility = View.VISIBLE
            when {
                SystemSettingsUtils.getRecognitionType() == "0" -> {
                    val intentCamera = Intent(this, MemoryCameraActivity::class.java)
                    intentCamera.putExtra("camera", false)
                    this.startActivityForResult(intentCamera, Constant.REQUEST_CODE_RECOGNITION_CAR)
                }
                SystemSettingsUtils.getRecognitionType() == "1" -> {
                    val intentCamera = Intent(this, MemoryCameraActivity::class.java)
                    intentCamera.putExtra("camera", true)
                    this.startActivityForResult(intentCamera, Constant.REQUEST_CODE_RECOGNITION_CAR)
                }
            }
        } else {
            btn_distinguish.visibility = View.GONE
        }
    }

    private fun getSelectOweInfo() {
        val params = CarOweCashParams()
        val recordId = StringBuilder()
        // Joins the recordIds of the checked orders with commas and no trailing comma. For
        // example, ids a and b give "a,b".
        for (i in 0 until getCheckList().size) {
            recordId.append(getCheckList()[i].recordId)
            if (i != getCheckList().size -1) {
                recordId.append(",")
            }
        }
        params.escapeIds = recordId.toString()
        ParkService.getSelectOweInfo(params)
                .compose(ResponseTransformer.transform<CarOweScanPayEntity>())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<CarOweScanPayEntity>() {

                    override fun onSucceed(t: CarOweScanPayEntity?) {
                        // A null response or a null qrFeeCode shows no dialog and starts no
                        // polling.
                        t?.qrFeeCode?.run {
                            showPayDialog(this)
                        }
                    }

                    // Passing this activity as the context lets HttpObserver show its progress
                    // dialog during the request.
                    override fun showProgressDialog(): Context? {
                        return this@CarOweActivity
                    }
                })
    }

    private fun payCarOweCash() {
        val params = CarOweCashParams()
        val recordId = StringBuilder()
        var parkId: String? = null
        // parkId ends as the one of the last checked order; onItemClick's park check is what keeps
        // the checked orders to one park.
        for (i in 0 until getCheckList().size) {
            parkId = getCheckList()[i].parkId
            recordId.append(getCheckList()[i].recordId)
            if (i != getCheckList().size -1) {
                recordId.append(",")
            }
        }
        params.escapeIds = recordId.toString()
        params.userId = SpUtils.getString("sp_user_id")
        params.parkId = parkId
        params.payWay = "1"
        // The same total as count(), sent as the amount so it matches the cash button label.
        var total = 0.0
        for (item in getCheckList()) {
            total += NumberUtils.toDouble(item.owePay)
        }
        params.amount = NumberUtils.toStringDecimal(total)
        ParkService.payCarOweCash(params)
                .compose(ResponseTransformer.transform<Any>())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("支付成功")
                        // Reloading refreshes the list after payment, which also recomputes the
                        // label through count().
                        onLoad(false)
                    }

                    override fun showProgressDialog(): Context? {
                        return this@CarOweActivity
                    }
                })
    }

    private fun showPayDialog(code: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_code, null)
        val tvCarNumber = view.findViewById<TextView>(R.id.tv_car_number)
        val tvTotalAmount = view.findViewById<TextView>(R.id.tv_total_amount)
        val ivQrCode = view.findViewById<ImageView>(R.id.iv_qr_code)
        // Shows the plate currently in this screen, not a value from the pay response.
        tvCarNumber.text = "车牌号码：${tv_car_number.text}"
        var total = 0.0
        for (item in getCheckList()) {
            total += NumberUtils.toDouble(item.owePay)
        }
        tvTotalAmount.text = "欠费金额：¥${NumberUtils.toStringDecimal(total)}"
        // The QR code is 560 × 560 pixels with error correction level H. A null bitmap leaves the
        // image view empty but the dialog still opens.
        val bitmap = QRCodeUtil.createQRCodeBitmap(code, 560, 560,
                "UTF-8", ErrorCorrectionLevel.H, "1",
                Color.BLACK,
                Color.WHITE)
        if (bitmap != null) {
            ivQrCode.setImageBitmap(bitmap)
        }
        // The dialog cannot be cancelled. It closes on the successful status check, or unpaid when
        // the polls run out. Being modal, it keeps the checked selection, and the ids the poll
        // rebuilds from it, unchanged while the code is shown.
        payDialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(resources.getColor(R.color.transparent))
                .setCancelable(false)
                .create()
        payDialog?.show()
        // Polling starts only after the dialog is shown, so each status check runs while the code
        // is on screen.
        intervalWork()
    }

    // Polls the online payment status every 5 seconds while the QR code is shown
    private fun intervalWork() {
        // The first tick fires after 5 s and then every 5 s. take(60) ends the stream after 60
        // ticks, so polling covers about 60 × 5 s = 300 s; the last tick closes the code unpaid.
        timer = Observable.interval(5, 5, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Tick indexes run from 0 to 59. Ticks 0 to 58 make 59 status checks, and tick
                    // 59 arrives at 60 × 5 s = 300 s and closes the dialog.
                    if (it < 59) {
                        checkOnlinePay()
                    } else {
                        timer?.dispose()
                        payDialog?.dismiss()
                    }
                }
    }

    /**
     * Sends the same comma-joined escapeIds as getSelectOweInfo. Any success response counts as
     * paid.
     */
    private fun checkOnlinePay() {
        val params = CarOweCashParams()
        val recordId = StringBuilder()
        for (i in 0 until getCheckList().size) {
            recordId.append(getCheckList()[i].recordId)
            if (i != getCheckList().size -1) {
                recordId.append(",")
            }
        }
        params.escapeIds = recordId.toString()
        ParkService.feeOweOrderPayStatus(params)
                .compose(ResponseTransformer.transform<Any>())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    // Dismisses the dialog, reloads the arrears list and stops the timer, so no
                    // further ticks poll.
                    override fun onSucceed(t: Any?) {
                        payDialog?.dismiss()
                        onLoad(false)
                        timer?.dispose()
                    }

                    // Returning false turns off the observer's toast, so a status check that does
                    // not succeed, repeated every 5 s, does not show a message each time.
                    override fun showToast(): Boolean {
                        return false
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The poll timer is not bound by bindUntilDestroy like the HTTP calls.
        timer?.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each accepted result writes a plate into tv_car_number and calls onLoad(false), so the
        // list always belongs to the plate on screen.
        if (requestCode == Constant.REQUEST_CODE_CAR_NUMBER_SELECT && resultCode == Activity.RESULT_OK) {
            data?.run {
                tv_car_number.text = this.getStringExtra("carNumber")
                onLoad(false)
            }
        } else if (requestCode == Constant.REQUEST_CODE_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
            // Converts mPath to a file path, decodes the image and replaces the plate with the
            // text from PhotographUtils.localRecognition. Nothing changes if the image cannot be
            // decoded.
            val prePath = FileUtils.getPath(this, mPath)
            val bitmap = FileUtils.decodeImage(prePath)
            SystemSettingsUtils.getRecognitionMode()
            Log.e("know", "本地识别")
            if (bitmap != null) {
                tv_car_number.text = PhotographUtils.localRecognition(this, bitmap, 4, prePath)
                onLoad(false)
            }
        } else if (requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            val contentType: String? = data?.getStringExtra("contentType")
            // The plate is used only when both contentType and plateNumber are present and
            // non-empty.
            if (contentType != null && contentType.isNotEmpty()) {
                val carLicense = data?.getStringExtra("plateNumber")
                if (carLicense != null && carLicense.isNotEmpty()) {
                    data?.getStringExtra("filePath")
                    Log.e("palte", carLicense)
                    tv_car_number.text = carLicense
                    onLoad(false)
                }
            }
        } else if (requestCode == Constant.REQUEST_CODE_RECOGNITION_CAR && resultCode == Activity.RESULT_OK) {
            // Takes the plate from the number extra returned by MemoryCameraActivity, which
            // setRecognition started under this request code.
            if (data != null) {
                tv_car_number.text = data.getStringExtra("number")
                onLoad(false)
            }
        }
    }
}
