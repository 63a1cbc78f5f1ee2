/*
 * Shows a parked vehicle's exit charges and records its departure. onCreate fetches the exit
 * detail from an endpoint chosen by the stored flag in onlineFlag, fills the screen and keeps the
 * entity, which later supplies the fields for the save request. Each exit button goes through a
 * confirmation dialog. Outside mode "9" it then looks up an outbound gate, may ask for a remark,
 * and saves through an endpoint also chosen by the flag. The two payment rows hand off to
 * BerthPayActivity, and its result either ends the screen or triggers a fresh fetch.
 */
package com.obvivik.parkingmanager.activity.berth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CarEntryEntity
import com.obvivik.parkingmanager.entity.ExitDetailEntity
import com.obvivik.parkingmanager.entity.GateSelectEntity
import com.obvivik.parkingmanager.params.BerthOutDetailParams
import com.obvivik.parkingmanager.params.CarRoadOutParams
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.utils.NumberUtils
import com.obvivik.parkingmanager.utils.PrintAoLai
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.utils.TimeUtil
import com.obvivik.parkingmanager.view.dialog.RemarkDialog

class ExitDetailActivity : ToolbarActivity() {
    /**
     * Stays null until the first successful fetch. saveCarOut reads it only through safe calls, so
     * a button pressed before the fetch returns builds a request with null fields.
     */
    private var exitDetailEntity: ExitDetailEntity? = null
    private var parkId: String? = null
    /**
     * Read once, when the activity instance is constructed. The values "1", "9" and "12" each
     * select different endpoints and button rules, and any other value takes the default branches.
     */
    private var onlineFlag: String? = SpUtils.getString("sp_online_flag")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit_detail)
        // initView must run first because it sets parkId, which getExitDetail copies into the
        // request params.
        initView()
        getExitDetail()
    }

    private fun initView() {
        setToolbarTitle("出场信息")
        parkId = intent.getStringExtra("parkId")
        // The two payment rows differ only in the second argument, 0 or 1. Replies carrying
        // Constant.REQUEST_CODE_BERTH_PAY are handled in onActivityResult.
        findViewById<LinearLayout>(R.id.ll_scan_code_payment).setOnClickListener {
            BerthPayActivity.start(
                this@ExitDetailActivity,
                0,
                parkId,
                intent.getStringExtra("carNumber"),
                intent.getStringExtra("recordId"),
                intent.getStringExtra("berthId")
                , intent.getStringExtra("wireGateId")
            )
        }
        findViewById<LinearLayout>(R.id.ll_code_scan_payment).setOnClickListener { BerthPayActivity.start(
            this@ExitDetailActivity,
            1,
            parkId,
            intent.getStringExtra("carNumber"),
            intent.getStringExtra("recordId"),
            intent.getStringExtra("berthId")
            , intent.getStringExtra("wireGateId")
        ) }
        // These type codes (0 owe, 1 cash, 2 free exit) are shared by showCarOutDialog,
        // getGateList and saveCarOut.
        findViewById<Button>(R.id.btn_owe).setOnClickListener { showCarOutDialog(0) }
        findViewById<Button>(R.id.btn_cash).setOnClickListener { showCarOutDialog(1) }
        findViewById<Button>(R.id.btn_free_exit).setOnClickListener { showCarOutDialog(2) }
    }

    private fun getExitDetail() {
        // Modes "1" and "9" look up by plate. Mode "12" uses the record and berth IDs when a
        // record ID was passed, and falls back to a plate lookup otherwise. Every other mode uses
        // getOutPayInfo. exitTime is always the current time, so a refetch sends a later time than
        // the first call.
        val flowable = if ("1" == onlineFlag || "9" == onlineFlag) {
            val wirelessParams = BerthOutDetailParams()
            wirelessParams.exitTime = TimeUtil.getTime()
            wirelessParams.plateNumber = intent.getStringExtra("carNumber")
            wirelessParams.parkId = parkId
            ParkService.getOutPayInfoByPlate(wirelessParams)
        } else if ("12" == onlineFlag) {
            // 没有记录ID时按车牌号查询
            val recordId = intent.getStringExtra("recordId")
            if (TextUtils.isEmpty(recordId)) {
                val params = BerthOutDetailParams()
                params.exitTime = TimeUtil.getTime()
                params.plateNumber = intent.getStringExtra("carNumber")
                params.parkId = parkId
                ParkService.getPayInfoByPlate(params)
            } else {
                val params = BerthOutDetailParams()
                params.exitTime = TimeUtil.getTime()
                params.plateNumber = intent.getStringExtra("carNumber")
                params.parkId = parkId
                params.recordId = intent.getStringExtra("recordId")
                params.berthId = intent.getStringExtra("berthId")
                ParkService.getBerthOutPayInfo(params)
            }
        } else {
            val params = BerthOutDetailParams()
            params.exitTime = TimeUtil.getTime()
            params.plateNumber = intent.getStringExtra("carNumber")
            params.parkId = parkId
            ParkService.getOutPayInfo(params)
        }
        // A null response leaves the screen and exitDetailEntity unchanged.
        flowable.compose(ResponseTransformer.transform<ExitDetailEntity>()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<ExitDetailEntity?>() {
            public override fun onSucceed(t: ExitDetailEntity?) {
                if (t != null) {
                    exitDetailEntity = t
                    findViewById<TextView>(R.id.tv_entry_time).text = t.inTime
                    findViewById<TextView>(R.id.tv_car_number).text = t.plateNumber
                    findViewById<TextView>(R.id.tv_park_name).text = t.parkName
                    findViewById<TextView>(R.id.tv_park_type).text = t.carTypeName
                    findViewById<TextView>(R.id.tv_park_time).text = t.stopInfo
                    findViewById<TextView>(R.id.tv_amount_receivable).text =
                        NumberUtils.toString(t.shouldPay) + "元"
                    findViewById<TextView>(R.id.tv_amount_paid).text =
                        NumberUtils.toString(t.havePay) + "元"
                    findViewById<TextView>(R.id.tv_discount_amount).text =
                        NumberUtils.toString(t.dicountMoney) + "元"
                    findViewById<TextView>(R.id.tv_payment_amount).text =
                        NumberUtils.toString(t.thisPay) + "元"
                    // In modes "1" and "9" the owe button is hidden and cash is shown whatever the
                    // amount. Elsewhere both are hidden when thisPay parses to 0.0. For example,
                    // thisPay "0" leaves only the free exit button and the payment rows. The free
                    // exit button's visibility is never changed here.
                    if ("1" == onlineFlag || "9" == onlineFlag) {
                        findViewById<Button>(R.id.btn_owe).visibility = View.GONE
                        findViewById<Button>(R.id.btn_cash).visibility = View.VISIBLE
                    } else {
                        if (NumberUtils.toDouble(t.thisPay) == 0.0) {
                            findViewById<Button>(R.id.btn_owe).visibility = View.GONE
                            findViewById<Button>(R.id.btn_cash).visibility = View.GONE
                        } else {
                            findViewById<Button>(R.id.btn_owe).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_cash).visibility = View.VISIBLE
                        }
                    }
                }
            }

            public override fun showProgressDialog(): Context? {
                return this@ExitDetailActivity
            }
        })
    }

    /**
     * Type 2 keeps the default prompt, and only type 0 gets its own positive label. Mode "9" skips
     * the gate lookup, so its save carries no gate ID. A free exit with a nonzero thisPay needs a
     * remark first. For example, type 2 with thisPay "5" opens the remark dialog, while thisPay
     * "0" saves at once.
     */
    private fun showCarOutDialog(type: Int) {
        var content = "是否离场？"
        when (type) {
            0 -> content = "是否欠费离场？"
            1 -> content = "是否现金缴费离场？，确定表示现金缴费离场！"
            else -> {
            }
        }
        MaterialDialog.Builder(this)
            .title("提示")
            .contentColor(ContextCompat.getColor(this, R.color.color_30))
            .content(content)
            .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
            .positiveText(if (type == 0) "欠费离场" else "确定")
            .negativeColor(ContextCompat.getColor(this, R.color.color_88))
            .negativeText("取消")
            .onPositive { _: MaterialDialog?, _: DialogAction? ->
                if ("9" == onlineFlag) {
                    if (type == 2 && NumberUtils.toDouble(exitDetailEntity?.thisPay) != 0.0) {
                        showRemarkDialog(null)
                    } else {
                        saveCarOut(type, null)
                    }
                } else {
                    getGateList(type)
                }
            }.show()
    }

    /**
     * The remark path saves as type 2, free exit, once a remark is confirmed; cancel (null) saves
     * nothing.
     */
    private fun showRemarkDialog(outGateId: String?) {
        val dialog = RemarkDialog.newInstance()
        dialog.setOnClickListener(object : RemarkDialog.OnClickListener {
            public override fun onConfirm(value: String?) {
                // The remark goes in as the third argument. outGateId is whatever the caller
                // found, which is always null on the mode "9" path.
                if (value != null) saveCarOut(2, outGateId, value)
            }
        })
        dialog.show(supportFragmentManager, "remarkDialog")
    }

    /**
     * Reads parkId from the intent again rather than from the field; both hold the same extra.
     */
    private fun getGateList(type: Int) {
        ParkService.getGateList(intent.getStringExtra("parkId")).compose(ResponseTransformer.transform<List<GateSelectEntity>>()).compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GateSelectEntity>?>() {
                public override fun onSucceed(t: List<GateSelectEntity>?) {
                    var outGateId: String? = null
                    if (t != null) {
                        // The last gate whose iostate is "2" wins. For example, gates A("1"),
                        // B("2") and C("2") give C. With no match or a null list, outGateId stays
                        // null and the save still goes ahead.
                        for (entity in t) {
                            if (entity.iostate == "2") {
                                outGateId = entity.gateid
                            }
                        }
                    }
                    if (type == 2 && NumberUtils.toDouble(
                            exitDetailEntity?.thisPay
                        ) != 0.0
                    ) {
                        showRemarkDialog(outGateId)
                    } else {
                        saveCarOut(type, outGateId)
                    }
                }
            })
    }

    /**
     * payAmount carries thisPay only for cash and is "0" otherwise. Mode "9" sends just recordId,
     * parkId, remark, payAmount, userId and payTime. Other modes add the full exit record.
     */
    private fun saveCarOut(type: Int, outGateId: String?, remark: String? = null) {
        val params = CarRoadOutParams()
        params.recordId = exitDetailEntity?.recordId
        params.parkId = exitDetailEntity?.parkId
        params.remark=remark
        params.payAmount=if (type == 1) exitDetailEntity?.thisPay else "0"
        if ("9" == onlineFlag) {
            params.userId=SpUtils.getString("sp_user_id")
            params.payTime=TimeUtil.getTime()
        } else {
            params.plateNumber=exitDetailEntity?.plateNumber
            params.outTime=exitDetailEntity?.exitTime
            params.outOperateId=SpUtils.getString("sp_user_id")
            params.outGateId=outGateId
            params.berthCode=exitDetailEntity?.berthCode
            params.berthId=exitDetailEntity?.berthId
            // Worked case with shouldPay 10 and thisPay 6. Owe gives amont 10, unPayAmount 6 and
            // payAmount 0. Cash gives amont 10, unPayAmount 0 and payAmount 6. Free exit gives 0
            // for all three.
            params.amont=if (type == 2) "0" else exitDetailEntity?.shouldPay
            params.unPayAmount=if (type == 0) exitDetailEntity?.thisPay else "0"
            params.discountAmount=exitDetailEntity?.dicountMoney
            params.discountIds=exitDetailEntity?.discountIds
            params.payWay="1"
            params.areaId=exitDetailEntity?.areaId
            // Taken from the launching intent, not from the fetched entity.
            params.wiregateId=intent.getStringExtra("wireGateId")
        }
        // This endpoint choice differs from the fetch: "1" and "9" each get their own save call
        // here, while the fetch treated them alike.
        val flowable=if ("1" == onlineFlag) {
            ParkService.saveWireCarOutCash(params)
        } else if ("9" == onlineFlag) {
            ParkService.saveWireCarOutFee(params)
        } else if ("12" == onlineFlag) {
            ParkService.saveWireCarOut(params)
        } else {
            ParkService.saveCarOut(params)
        }
        flowable.compose(ResponseTransformer.transform<CarEntryEntity>()).compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CarEntryEntity?>() {
                public override fun onSucceed(t: CarEntryEntity?) {
                    // A null response finishes at once. A non-null one is printed when the
                    // out-print setting is on and the device model is "PDA", and the screen is
                    // left open in that branch. Otherwise the screen finishes.
                    if (t == null) {
                        finish()
                    } else {
                        if (SystemSettingsUtils.isOutPrint() && "PDA" == AppUtils.getSystemModel()) {
                            PrintAoLai().printCarOutInfo(this@ExitDetailActivity, t)
                        } else {
                            finish()
                        }
                    }
                }

                public override fun showProgressDialog(): Context? {
                    return activity
                }
            })
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with data is acted on; a cancelled payment leaves the screen as it is.
        if (requestCode == Constant.REQUEST_CODE_BERTH_PAY) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return
                }
                // A successful payment follows the same print-or-finish rule as saveCarOut, using
                // the "outDetail" extra. An unsuccessful one refetches the detail so the amounts
                // and buttons reflect the new state.
                if (data.getBooleanExtra("payStatus", false)) {
                    val detail = data.getSerializableExtra("outDetail") as CarEntryEntity?
                    if (detail == null) {
                        finish()
                    } else {
                        if (SystemSettingsUtils.isOutPrint() && "PDA" == AppUtils.getSystemModel()) {
                            PrintAoLai().printCarOutInfo(this@ExitDetailActivity, detail)
                        } else {
                            finish()
                        }
                    }
                } else {
                    getExitDetail()
                }
            }
        }
    }

    companion object {
        /**
         * Every argument becomes an extra under its own name. These extras are read by initView,
         * getExitDetail and saveCarOut. wireGateId defaults to null, and a null context starts
         * nothing.
         */
        fun start(
            context: Context?,
            parkId: String?,
            carNumber: String?,
            recordId: String?,
            berthId: String?,
            wireGateId:String? =null
        ) {
            val intent = Intent(context, ExitDetailActivity::class.java)
            intent.putExtra("parkId", parkId)
            intent.putExtra("carNumber", carNumber)
            intent.putExtra("recordId", recordId)
            intent.putExtra("berthId", berthId)
            intent.putExtra("wireGateId",wireGateId)
            context?.startActivity(intent)
        }
    }
}
