/*
 * Runs the payment step before a car leaves a berth. It loads the fee for the plate, then either
 * opens a scanner so the operator reads the owner's payment code (type 0) or shows a QR code for
 * the owner to scan (type 1). The stored online flag picks which fee and exit endpoints are
 * called. After a charge is accepted, or as soon as the QR code is shown, a 5-second timer polls
 * for confirmation. Once payment is confirmed the exit is saved, with an exit gate taken from the
 * park's gate list where needed, and the screen finishes and returns payStatus and the exit record
 * to the caller.
 */
package com.obvivik.parkingmanager.activity.berth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CarEntryEntity
import com.obvivik.parkingmanager.entity.ExitDetailEntity
import com.obvivik.parkingmanager.entity.GateSelectEntity
import com.obvivik.parkingmanager.entity.ScanCodeEntity
import com.obvivik.parkingmanager.params.BerthOutDetailParams
import com.obvivik.parkingmanager.params.BerthScanPayParams
import com.obvivik.parkingmanager.params.CarRoadOutParams
import com.obvivik.parkingmanager.service.BerthService
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.NumberUtils
import com.obvivik.parkingmanager.utils.QRCodeUtil
import com.obvivik.parkingmanager.utils.TimeUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_berth_pay.*

class BerthPayActivity : ToolbarActivity() {

    // Set from the intent in initView. 0 launches the scanner for the owner's payment code; 1
    // draws a QR code and starts polling once the fee has loaded.
    private var type: Int = 0
    private var parkId: String? = null
    // Read once when the activity object is built. It picks the fee query in getExitDetail, the
    // branch after payment in checkOnlinePay, and the fields and endpoint in saveCarOut. "1", "9"
    // and "12" have their own paths; any other value, null included, takes the default ones.
    private var onlineFlag: String? = SpUtils.getString("sp_online_flag")
    // Stays null until getExitDetail succeeds. scanCodePay and saveCarOut read the recordId,
    // amounts, plate and berth from it, so they send nulls if it never loaded.
    private var exitDetailEntity: ExitDetailEntity? = null
    // Holds the polling subscription. It is disposed on confirmed payment, before a restart and in
    // onDestroy.
    private var timer: Disposable? = null

    companion object {
        /**
         * A null context starts nothing. wireGateId is only sent when the exit is saved under a
         * flag other than "9".
         */
        fun start(context: Activity?, type: Int, parkId: String?, carNumber: String?, recordId: String?, berthId: String?, wireGateId:String? = null) {
            val intent = Intent(context, BerthPayActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("parkId", parkId)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("recordId", recordId)
            intent.putExtra("berthId", berthId)
            intent.putExtra("wireGateId", wireGateId)
            // The caller receives "payStatus" and, on success, "outDetail" under
            // REQUEST_CODE_BERTH_PAY.
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_BERTH_PAY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_berth_pay)
        // initView must run first because it sets parkId, which getExitDetail sends, and type,
        // which its callback checks.
        initView()
        getExitDetail()
    }

    private fun initView() {
        type = intent.getIntExtra("type", 0)
        setToolbarTitle(if (type == 0) "车主扫码支付" else "车主付款码支付")
        parkId = intent.getStringExtra("parkId")
        if (type == 0) {
            tv_tip.text = "点击扫一扫"
            tv_tip.setOnClickListener {
                ScanCollectActivity.start(this)
            }
            tv_tip_one.text = "1、点击扫一扫扫码支付"
            tv_tip_two.text = "2、支付过程中请勿离开此页面"
            // Opens the scanner straight away; the tip click above reopens it if the operator
            // backs out. The scanned code arrives in onActivityResult.
            ScanCollectActivity.start(this)
        } else {
            tv_tip.text = "等待车主扫码支付"
            tv_tip_one.text = "1、出示上方二维码给车主扫码支付"
            tv_tip_two.text = "2、支付过程中请勿离开此页面"
        }
    }


    private fun getExitDetail() {
        // Every branch sends the plate, the park and the current time as exit time. Under "12", a
        // non-empty recordId switches to the berth query, which also sends recordId and berthId.
        // Whichever Observable is chosen goes through the same transform chain.
        when(onlineFlag){
            "1","9"->{
                val params = BerthOutDetailParams()
                params.exitTime = TimeUtil.getTime()
                params.plateNumber = intent.getStringExtra("carNumber")
                params.parkId = parkId
                ParkService.getOutPayInfoByPlate(params)
            }
            "12"->{
                if (intent.getStringExtra("recordId")?.isNotEmpty() == true) {
                    val params = BerthOutDetailParams()
                    params.exitTime = TimeUtil.getTime()
                    params.plateNumber = intent.getStringExtra("carNumber")
                    params.parkId = parkId
                    params.recordId = intent.getStringExtra("recordId")
                    params.berthId = intent.getStringExtra("berthId")
                    ParkService.getBerthOutPayInfo(params)
                } else {
                    val params = BerthOutDetailParams()
                    params.exitTime = TimeUtil.getTime()
                    params.plateNumber = intent.getStringExtra("carNumber")
                    params.parkId = parkId
                    ParkService.getPayInfoByPlate(params)
                }
            }
            else->{
                val params = BerthOutDetailParams()
                params.exitTime = TimeUtil.getTime()
                params.plateNumber = intent.getStringExtra("carNumber")
                params.parkId = parkId
                ParkService.getOutPayInfo(params)
            }
        }.compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object :
            HttpObserver<ExitDetailEntity>() {
            override fun onSucceed(t: ExitDetailEntity?) {
                if (t != null) {
                    this@BerthPayActivity.exitDetailEntity = t
                    tv_car_number.text = t.plateNumber
                    tv_park_time.text = t.stopInfo
                    tv_payment_amount.text = NumberUtils.toString(t.thisPay) + "元"
                    // Only type 1 shows the QR code and starts polling here; type 0 waits for the
                    // scan result instead.
                    if (type == 1) {
                        iv_cr_code.visibility = View.VISIBLE
                        // Encodes qrFeeCode as an 800×800 bitmap with the highest error-correction
                        // level. If no bitmap comes back, the image stays empty but polling still
                        // starts.
                        val mBitmap = QRCodeUtil.createQRCodeBitmap(t.qrFeeCode, 800, 800, "UTF-8", ErrorCorrectionLevel.H, "1", Color.BLACK, Color.WHITE)
                        if (mBitmap != null) {
                            iv_cr_code.setImageBitmap(mBitmap)
                        }
                        intervalWork()
                    } else {
                        iv_cr_code.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    private fun intervalWork(){
        // First tick fires 5 s after start, then every 5 s; take(60) caps it at 60 ticks, about 60
        // × 5 s = 300 s. t runs from 0 to 59: ticks 0..58 poll, the last one closes the screen
        // unpaid. A new scan replaces the running timer, so only one polls at a time.
        timer?.dispose()
        // This subscription is not composed with bindUntilDestroy. Because it is observed on the
        // main thread, checkOnlinePay, setResult and finish run on the UI thread.
        timer= Observable.interval(5,5, TimeUnit.SECONDS).take(60).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long>{
            override fun accept(t: Long) {
                if(t<59){
                    checkOnlinePay()
                }else{
                    //通知界面关闭
                    val intent= Intent()
                    // The timeout also returns RESULT_OK, so callers must read payStatus to tell
                    // an unpaid timeout from a saved exit.
                    intent.putExtra("payStatus",false)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }
            }
        })
    }

    private fun checkOnlinePay(){
        // Each poll sends the recordId from the intent, not the one in the loaded fee details.
        BerthService.checkOnlinePay(intent.getStringExtra("recordId")).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object :HttpObserver<ScanCodeEntity>(){
            override fun onSucceed(t: ScanCodeEntity?) {
                // Stopping the timer first keeps later ticks from polling again and starting a
                // second exit save.
                timer?.dispose()
                // Under "9" the exit is saved with no gate lookup. Other flags first fetch the
                // park's gates to find the exit gate.
                if(onlineFlag=="9"){
                    saveCarOut(t?.ioRecordId,t?.payAmount,null)
                }else{
                    getGateList(t?.ioRecordId,t?.payAmount)
                }
            }

            override fun showToast(): Boolean {
                return false
            }
        })
    }

    private fun scanCodePay(code: String?){
        val params=BerthScanPayParams()
        // The scanned code is sent together with the loaded fee's recordId and thisPay. Polling
        // only starts after this call succeeds.
        params.recordId=exitDetailEntity?.recordId
        params.code=code
        params.onlineFlag=onlineFlag
        params.pay=exitDetailEntity?.thisPay
        BerthService.scanCodePay(params).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object :HttpObserver<Any>(){
            override fun onSucceed(t: Any?) {
                intervalWork()
            }
        })
    }

    private fun getGateList(ioRecordId:String?,payAmount:String?){
        ParkService.getGateList(intent.getStringExtra("parkId")).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<List<GateSelectEntity>>(){
            override fun onSucceed(t: List<GateSelectEntity>?) {
                // Keeps the last gate whose iostate is "2". For gates A "1", B "2", C "2", it
                // sends C's gateid. With no match or a null list it stays null, and the exit is
                // still saved.
                var outGateId: String? = null
                t?.forEach {
                    if (it.iostate == "2") {
                        outGateId = it.gateid
                    }
                }
                saveCarOut(ioRecordId,payAmount,outGateId)
            }
        })
    }

    private fun saveCarOut(ioRecordId:String?,payAmount:String?,outGateId:String?) {
        val params = CarRoadOutParams()
        params.recordId = ioRecordId
        params.parkId = exitDetailEntity?.parkId
        params.payAmount = payAmount
        // Under "9", only the payer id and the current pay time are added to recordId, parkId and
        // amount. Other flags send the full exit record, with unPayAmount fixed at "0" and payWay
        // at "2".
        if (onlineFlag == "9") {
            params.userId = SpUtils.getString("sp_user_id")
            params.payTime = TimeUtil.getTime()
        } else {
            params.plateNumber = exitDetailEntity?.plateNumber
            // outTime reuses the exitTime from the fee details, not the time the payment was
            // confirmed.
            params.outTime = exitDetailEntity?.exitTime
            params.outOperateId = SpUtils.getString("sp_user_id")
            params.outGateId = outGateId
            params.berthCode = exitDetailEntity?.berthCode
            params.berthId = exitDetailEntity?.berthId
            params.amont = exitDetailEntity?.shouldPay
            params.unPayAmount = "0"
            params.discountAmount = exitDetailEntity?.dicountMoney
            params.discountIds = exitDetailEntity?.discountIds
            params.payWay = "2"
            params.areaId = exitDetailEntity?.areaId
            params.wiregateId = intent.getStringExtra("wireGateId")
        }

        (when (onlineFlag) {
            "1" -> ParkService.saveWireCarOutCash(params)
            "9" -> ParkService.saveWireCarOutFee(params)
            "12" -> ParkService.saveWireCarOut(params)
            else -> {
                ParkService.saveCarOut(params)
            }
        }).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<CarEntryEntity>() {
            override fun onSucceed(t: CarEntryEntity?) {
                val intent = Intent()
                // This is the only path that returns payStatus true.
                intent.putExtra("payStatus", true)
                intent.putExtra("outDetail", t)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun showProgressDialog(): Context? {
                return activity
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan that carries data starts payment. After a cancelled scan, the
        // type 0 tip can still be clicked to scan again.
        if(requestCode==Constant.REQUEST_CODE_SCAN_COLLECT&&resultCode== Activity.RESULT_OK&&data!=null){
            val authCode=data.getStringExtra("result")
            tv_tip.text="正在付款中，请稍后"
            scanCodePay(authCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the timer here, which bindUntilDestroy does not cover, stops any tick from
        // calling finish or polling after the screen is gone.
        timer?.dispose()
    }
}
