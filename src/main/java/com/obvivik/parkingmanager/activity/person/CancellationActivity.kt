/*
 * Lets a signed-in user delete their account in two server steps. The typed user name and password
 * are first sent to UserService.checkRemoveAccount, and only when that succeeds does a
 * confirmation dialog appear. Its positive button calls UserService.removeAccount with the user id
 * stored in preferences. On removal the activity unregisters push, clears preferences except for a
 * few keys it writes back, and opens the login screen. onCreate sets the layout before initView,
 * which every findViewById lookup here depends on.
 */
package com.obvivik.parkingmanager.activity.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.StringUtils
import cn.zhimadi.android.common.util.ToastUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.login.LoginActivity
import com.obvivik.parkingmanager.params.AccountRemoveParams
import com.obvivik.parkingmanager.params.LoginParams
import com.obvivik.parkingmanager.service.UserService
import com.obvivik.parkingmanager.view.roundview.RoundRelativeLayout
import com.obvivik.parkingmanager.view.roundview.RoundTextView
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager

/**
 * 注销账户
 */
class CancellationActivity : ToolbarActivity() {
    private fun initView() {
        setToolbarTitle("账号注销")
        // Shows the accent stroke around the field while it has focus and the grey color_aa stroke
        // once focus leaves; the password field below follows the same pattern.
        findViewById<EditText>(R.id.et_user_name).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<RoundRelativeLayout>(R.id.rl_user_name).setRvStrokeColor(ContextCompat.getColor(this@CancellationActivity, R.color.colorAccent))
            } else {
                findViewById<RoundRelativeLayout>(R.id.rl_user_name).setRvStrokeColor(ContextCompat.getColor(this@CancellationActivity, R.color.color_aa))
            }
        }
        findViewById<EditText>(R.id.et_password).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<RoundRelativeLayout>(R.id.rl_password).setRvStrokeColor(ContextCompat.getColor(this@CancellationActivity, R.color.colorAccent))
            } else {
                findViewById<RoundRelativeLayout>(R.id.rl_password).setRvStrokeColor(ContextCompat.getColor(this@CancellationActivity, R.color.color_aa))
            }
        }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // checkData short-circuits, so nothing is sent to the server unless both fields pass
            // its blank check.
            if (checkData()) checkRemoveAccount()
        }
    }

    /**
     * This is the first step: it checks the typed credentials with the server, and the dialog, and
     * therefore the deletion, is reached only from onSucceed.
     */
    private fun checkRemoveAccount() {
        val biz = LoginParams()
        biz.userName = (findViewById<EditText>(R.id.et_user_name).text.toString())
        biz.password = (findViewById<EditText>(R.id.et_password).text.toString())
        UserService.checkRemoveAccount(biz)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(data: Any?) {
                        // No data from the response is read; success alone moves the flow on to
                        // the confirmation step.
                        showConfirmDialog()
                    }

                    // Hands this activity to the observer as the context it asks for when showing
                    // progress.
                    override fun showProgressDialog(): Context? {
                        return this@CancellationActivity
                    }
                })
    }

    private fun showConfirmDialog() {
        MaterialDialog.Builder(this).title("注销提示").contentColor(ContextCompat.getColor(this, R.color.color_30))
                .content("确认注销该账号吗？")
                .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
                .positiveText("确认")
                .negativeColor(ContextCompat.getColor(this, R.color.color_88)).negativeText("取消")
                .onPositive { _: MaterialDialog, _: DialogAction ->
                    removeAccount()
                }
                .show()
    }

    /**
     * This is the second step: the request carries the id saved under sp_user_id, not the name
     * typed on this screen.
     */
    private fun removeAccount() {
        val biz = AccountRemoveParams()
        biz.userId = (SpUtils.getString("sp_user_id"))
        UserService.removeAccount(biz)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy<Any>())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(data: Any?) {
                        // The push unregister outcome is only logged in its callback, and the
                        // lines below do not depend on it.
                        unRegister()
                        ToastUtils.show("注销成功")
                        // These values are read before SpUtils.clear because clear would erase
                        // them. Afterwards the remember-password flag and push token are written
                        // back, and the privacy flag is set to true whatever it held before.
                        val rememberPwd = SpUtils.getBoolean("sp_remember_psd")
                        val hmsToken = SpUtils.getString("sp_hms_token")
                        SpUtils.clear()
                        SpUtils.put("sp_remember_psd", rememberPwd)
                        SpUtils.put("sp_hms_token", hmsToken)
                        SpUtils.put("sp_private_agree", true)
                        LoginActivity.startLoginActivity(this@CancellationActivity)
                    }

                    override fun showProgressDialog(): Context? {
                        return this@CancellationActivity
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation)
        initView()
    }

    private fun checkData(): Boolean {
        // Returns false as soon as the user name is blank, so the password check and its prompt
        // run only when a name is present.
        return if (StringUtils.isBlank(findViewById<EditText>(R.id.et_user_name), "请输入用户名", true)) {
            false
        } else !StringUtils.isBlank(findViewById<EditText>(R.id.et_password), "请输入密码", true)
    }

    /**
     * Unregisters this device from Tencent push; success and failure are both only logged and
     * never shown to the user.
     */
    private fun unRegister() {
        XGPushManager.unregisterPush(this, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                Log.d("TPush", "反注册成功")
            }

            override fun onFail(data: Any?, errCode: Int, msg: String) {
                Log.d("TPush", "反注册失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }

    companion object {
        /**
         * A null context builds the Intent but starts nothing, because of the safe call.
         */
        fun start(context: Context?) {
            val intent = Intent(context, CancellationActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
