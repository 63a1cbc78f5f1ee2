/*
 * Changes the signed-in user's password. Three text-change streams call checkState on every edit.
 * It shows the eye icons of the two new-password fields only when they hold text, and it switches
 * the confirm button between an active and a grey background. The button is recoloured but never
 * disabled, so the click handler repeats the emptiness checks and also requires both new entries
 * to match. A successful UserService.updatePwd call unregisters push, resets preferences while
 * keeping the account and storing the new password, and opens the login screen.
 */
package com.obvivik.parkingmanager.activity.person

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.ToolbarActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.login.LoginActivity
import com.obvivik.parkingmanager.params.ModifyPwdParams
import com.obvivik.parkingmanager.service.UserService
import com.obvivik.parkingmanager.view.roundview.RoundTextView
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 修改密码页面
 */
class ModifyPwdActivity : ToolbarActivity() {
    private fun initView() {
        setToolbarTitle("修改密码")
        findViewById<ImageView>(R.id.iv_new_psd_status).setOnClickListener { showOrHide(findViewById(R.id.et_new_psd), 0) }
        findViewById<ImageView>(R.id.iv_new_psd_again_status).setOnClickListener { showOrHide(findViewById(R.id.et_new_psd_again), 1) }
        // skipInitialValue drops the event emitted at subscription, so checkState first runs on a
        // real edit rather than when the screen opens.
        RxTextView.afterTextChangeEvents(findViewById(R.id.et_old_psd)).skipInitialValue().observeOn(AndroidSchedulers.mainThread()).subscribe { checkState() }
        RxTextView.afterTextChangeEvents(findViewById(R.id.et_new_psd)).skipInitialValue().observeOn(AndroidSchedulers.mainThread()).subscribe { checkState() }
        RxTextView.afterTextChangeEvents(findViewById(R.id.et_new_psd_again)).skipInitialValue().observeOn(AndroidSchedulers.mainThread()).subscribe { checkState() }
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val old = findViewById<EditText>(R.id.et_old_psd).getText().toString()
            val newPsd = findViewById<EditText>(R.id.et_new_psd).getText().toString()
            val newPsdAgain = findViewById<EditText>(R.id.et_new_psd_again).getText().toString()
            // The checks run in field order and stop at the first failure, so each tap shows at
            // most one toast. For example, an empty old password together with mismatched new ones
            // shows only the old-password prompt.
            if (old.isEmpty()) {
                ToastUtils.show("请输入旧密码")
                return@setOnClickListener
            }
            if (newPsd.isEmpty()) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }
            if (newPsdAgain.isEmpty()) {
                ToastUtils.show("请确认密码")
                return@setOnClickListener
            }
            // The comparison is exact and case-sensitive, so "abc" against "abc " is rejected.
            if (newPsd != newPsdAgain) {
                ToastUtils.show("密码不一致")
                return@setOnClickListener
            }
            val biz = ModifyPwdParams()
            biz.userId = SpUtils.getString("sp_user_id")
            biz.oldPassword = findViewById<EditText>(R.id.et_old_psd).getText().toString()
            // Taken from the confirmation field; the equality check above makes it identical to
            // the first new-password field.
            biz.password = findViewById<EditText>(R.id.et_new_psd_again).getText().toString()
            UserService.updatePwd(biz)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any?>() {
                        override fun onSucceed(data: Any?) {
                            unRegister()
                            ToastUtils.show("修改成功")
                            // These are captured before SpUtils.clear because clear would erase
                            // them. The account, remember flag and push token are written back,
                            // the new password goes under sp_user_psd, and the privacy flag is set
                            // to true.
                            val rememberPwd = SpUtils.getBoolean("sp_remember_psd")
                            val userAccount = SpUtils.getString("sp_user_account")
                            val hmsToken = SpUtils.getString("sp_hms_token")
                            val pwd = findViewById<EditText>(R.id.et_new_psd_again).getText().toString()
                            SpUtils.clear()
                            SpUtils.put("sp_remember_psd", rememberPwd)
                            SpUtils.put("sp_user_account", userAccount)
                            SpUtils.put("sp_user_psd", pwd)
                            SpUtils.put("sp_hms_token", hmsToken)
                            SpUtils.put("sp_private_agree", true)
                            LoginActivity.startLoginActivity(this@ModifyPwdActivity)
                        }

                        override fun showProgressDialog(): Context? {
                            return this@ModifyPwdActivity
                        }
                    })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pwd)
        initView()
    }

    /**
     * Called here only after a successful update; the unregister result is only logged.
     */
    fun unRegister() {
        XGPushManager.unregisterPush(this, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                Log.d("TPush", "反注册成功")
            }

            override fun onFail(data: Any?, errCode: Int, msg: String) {
                Log.d("TPush", "反注册失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }

    /**
     * 显示隐藏密码
     */
    private fun showOrHide(etPassword: EditText, position: Int) {
        // The caret position is saved here and restored after inputType changes, so toggling
        // leaves the caret where it was.
        val index = etPassword.getSelectionStart()
        // Anything other than exactly the masked text type counts as visible. A tap on such a
        // field masks it and shows ic_psd_close, while a tap on a masked field switches it to
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and shows ic_psd_open.
        if (etPassword.inputType != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Position 0 selects et_new_psd's icon, and any other value selects
            // et_new_psd_again's.
            if (position == 0) {
                findViewById<ImageView>(R.id.iv_new_psd_status).setImageResource(R.mipmap.ic_psd_close)
            } else {
                findViewById<ImageView>(R.id.iv_new_psd_again_status).setImageResource(R.mipmap.ic_psd_close)
            }
        } else {
            etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            if (position == 0) {
                findViewById<ImageView>(R.id.iv_new_psd_status).setImageResource(R.mipmap.ic_psd_open)
            } else {
                findViewById<ImageView>(R.id.iv_new_psd_again_status).setImageResource(R.mipmap.ic_psd_open)
            }
        }
        etPassword.setSelection(index)
    }

    private fun checkState() {
        findViewById<ImageView>(R.id.iv_new_psd_status).visibility = if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_new_psd).getText())) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_new_psd_again_status).visibility = if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_new_psd_again).getText())) View.VISIBLE else View.GONE
        val old = findViewById<EditText>(R.id.et_old_psd).getText().toString()
        val newPsd = findViewById<EditText>(R.id.et_new_psd).getText().toString()
        val newPsdAgain = findViewById<EditText>(R.id.et_new_psd_again).getText().toString()
        // Only "all three fields non-empty" turns the button active; whether the new passwords
        // match is left to the click handler.
        if (old.isNotEmpty() && newPsd.isNotEmpty() && newPsdAgain.isNotEmpty()) {
            findViewById<RoundTextView>(R.id.tv_confirm).setRvBackgroundColor(ContextCompat.getColor(this, R.color.color_40))
        } else {
            findViewById<RoundTextView>(R.id.tv_confirm).setRvBackgroundColor(Color.parseColor("#9fa1ac"))
        }
    }

    companion object {
        /**
         * With a null activity the intent is built but nothing is started.
         */
        fun start(activity: Activity?) {
            val intent = Intent(activity, ModifyPwdActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
