/*
 * Lets a user change the recorded count of cars in the current park. On create it loads the park's
 * current in-lot total. Tapping tv_modify validates the new number and opens a confirmation
 * dialog, whose positive button alone calls updateParkNum. Both requests use the park id stored in
 * SpUtils under "sp_park_id" and are bound with bindUntilDestroy, so their results are dropped
 * once the activity is destroyed.
 */
package com.obvivik.parkingmanager.activity.manage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.NumberUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CheckInfoEntity
import com.obvivik.parkingmanager.service.ParkService

import kotlinx.android.synthetic.main.activity_modify_park_number.*

class ModifyParkNumberActivity : ToolbarActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_park_number)

        initView()
        getCheckInfo()
    }

    private fun initView() {
        setToolbarTitle("修改车位数")

        tv_modify.setOnClickListener {
            // An empty field or a count of zero is rejected here. Any other text reaches the
            // confirmation dialog.
            if (et_number.text.isNullOrEmpty() || NumberUtils.toDouble(et_number.text) == 0.0) {
                ToastUtils.show("在场数量不能为空或为0");
                return@setOnClickListener
            }
            showUpdateParkNumDialog()
        }
    }

    private fun getCheckInfo() {
        // Fills tv_site_number with allInTotal from the response. A null entity or a null total
        // leaves the view with empty text.
        ParkService.getCheckInfo(SpUtils.getString("sp_park_id"))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CheckInfoEntity>() {
                    override fun onSucceed(t: CheckInfoEntity?) {
                        tv_site_number.text = t?.allInTotal
                    }
                })
    }

    private fun showUpdateParkNumDialog(){
        // The message shows the entered number passed through NumberUtils.toStringDecimal, while
        // updateParkNum sends the raw field text, so the shown and sent forms can differ in
        // formatting. The negative button has no handler of its own.
        MaterialDialog.Builder(this)
                .title("修改提示")
                .contentColor(ContextCompat.getColor(this, R.color.color_30))
                .content("确认修改在场数量为${NumberUtils.toStringDecimal(et_number.text)}辆？")
                .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
                .positiveText("确认")
                .negativeColor(ContextCompat.getColor(this, R.color.color_88))
                .negativeText("取消")
                .onPositive { _, _ -> updateParkNum() }
                .show()
    }

    private fun updateParkNum(){
        // Sends the park id, the field's text as typed and the user id stored under "sp_user_id".
        // On success the activity shows a toast and finishes, returning to the screen that started
        // it.
        ParkService.updateParkNum(SpUtils.getString("sp_park_id"),
                et_number.text.toString(), SpUtils.getString("sp_user_id"))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("修改成功")
                        finish()
                    }

                    // Supplies this activity as the Context for the observer's progress dialog
                    // during the update; the getCheckInfo observer does not override this hook.
                    override fun showProgressDialog(): Context? {
                        return this@ModifyParkNumberActivity
                    }
                })
    }

    companion object {
        /**
         * Starts the screen without extras, since all it needs comes from SpUtils and the server.
         */
        fun start(activity: Activity?){
            val intent = Intent(activity, ModifyParkNumberActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
