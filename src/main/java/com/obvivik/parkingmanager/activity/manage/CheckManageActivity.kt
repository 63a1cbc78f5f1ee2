/*
 * Shows the park's counted and uncounted totals and links to the other counting screens. onLoad
 * reads the park id from shared preferences, asks ParkService for the check info, and writes two
 * of its totals into text views. The start and end buttons both open the same confirmation dialog,
 * passing a type flag (0 or 1). Only the dialog's positive button calls setCheckStatus, which uses
 * that flag to choose between the begin and end requests. Each request is bound with
 * bindUntilDestroy, so its callback is tied to this activity's lifetime.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ProgressActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CheckInfoEntity
import com.obvivik.parkingmanager.service.ParkService

import kotlinx.android.synthetic.main.activity_check_manage.*

/**
 * 类描述：盘点管理
 */
class CheckManageActivity : ProgressActivity() {
    companion object {
        /**
         * Adds no extras to the Intent, so the screen gets its park and user ids from shared
         * preferences, not from the caller.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, CheckManageActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun getToolbarTitle(): CharSequence {
        return "盘点管理"
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_check_manage
    }

    override fun isLoadComplete(): Boolean {
        return true
    }

    override fun onInit(savedInstanceState: Bundle?) {

        // Type 0 leads to the begin request. Any other value, such as the 1 used by the end
        // button, leads to the end request in setCheckStatus.
        tv_check_start.setOnClickListener { showCheckStatusDialog(0) }

        tv_car_registration.setOnClickListener { CheckCarRegistrationActivity.start(this) }

        tv_check_query.setOnClickListener { CheckQueryActivity.start(this) }

        tv_check_end.setOnClickListener {  showCheckStatusDialog(1) }

        tv_check_statistics.setOnClickListener { CheckStatisticsActivity.start(this) }

        tv_modify_park_number.setOnClickListener{ ModifyParkNumberActivity.start(this)}
    }

    override fun onLoad() {
        // If the result is null, or a field in it is null, the matching text view is set to null
        // and shows nothing.
        ParkService.getCheckInfo(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CheckInfoEntity>() {
                override fun onSucceed(result: CheckInfoEntity?) {
                    tv_check_num.text = result?.wareTotal
                    tv_un_check_num.text = result?.noWareTotal
                }
            })

    }
    //设置状态弹框
    private fun showCheckStatusDialog(type:Int){
        // Nothing is sent when the dialog opens or is cancelled. The request starts only from
        // onPositive, and the same type flag is passed through.
        MaterialDialog.Builder(this)
            .title("盘点提示")
            .contentColor(ContextCompat.getColor(this, R.color.color_30))
            .content("确认需要重置盘点吗？")
            .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
            .positiveText("确认")
            .negativeColor(ContextCompat.getColor(this, R.color.color_88))
            .negativeText("取消")
            .onPositive { dialog, which ->
                setCheckStatus(type)
            }
            .show()
    }

    //设置盘点
    private fun setCheckStatus(type:Int) {
        (if (type == 0) {
            // The if expression only chooses which Observable to use. Both branches then share the
            // same transform, lifecycle binding and observer, and both send the park id and user
            // id.
            ParkService.setCheckBegin(
                SpUtils.getString("sp_park_id"),
                SpUtils.getString("sp_user_id")
            )
        }else{
            ParkService.setCheckEnd(
                SpUtils.getString("sp_park_id"),
                SpUtils.getString("sp_user_id")
            )
        })
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(result: Any?) {
                   // The toast text follows the same type check as the request: 0 shows the start
                   // message and any other value shows the end message.
                   if(type == 0){
                       ToastUtils.show("开启盘点成功!")
                   }else{
                       ToastUtils.show("结束盘点成功!")
                   }

                }
            })
    }
}
