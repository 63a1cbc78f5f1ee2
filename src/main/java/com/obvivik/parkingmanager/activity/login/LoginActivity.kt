package com.obvivik.parkingmanager.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.BaseActivity
import cn.zhimadi.android.common.ui.activity.H5Activity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.LoginEntity
import com.obvivik.parkingmanager.params.LoginParams
import com.obvivik.parkingmanager.service.UserService

import kotlinx.android.synthetic.main.activity_login.*

/**
 * The launcher. On first start the user must accept the user agreement and privacy policy
 * before anything else (refusing closes the app). Logging in stores the session and the
 * operator, then the park list opens; once a park is signed in there, this screen closes.
 */
class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Opens the login screen in a fresh task, closing every other screen (sign-out, password
         * change, account removal).
         */
        fun startLoginActivity(context: Context?) {
            if (context == null) return
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
        if (SpUtils.getBoolean(Constant.SP_PRIVATE_AGREE)) {
            // Agreed on an earlier start: the push services start now (once per process).
            MyApplication.postInitApplication()
        } else {
            showAgreementDialog()
        }
    }

    private fun initView() {
        // Account and password come back only when "remember password" was ticked.
        val remember = SpUtils.getBoolean(Constant.SP_REMEMBER_PSD)
        cb_remember.isChecked = remember
        if (remember) {
            et_account.setText(SpUtils.getString(Constant.SP_USER_ACCOUNT))
            et_password.setText(SpUtils.getString(Constant.SP_USER_PSD))
            et_account.setSelection(et_account.length())
        }
        tv_login.setOnClickListener { login() }
    }

    private fun showAgreementDialog() {
        val content = SpannableStringBuilder()
        content.append("欢迎使用${getString(R.string.app_name)}！请您在使用前仔细阅读并同意")
        appendLink(content, "《用户协议》", Constant.HOME_AGREEMENT_URL, "用户协议")
        content.append("和")
        appendLink(content, "《隐私政策》", Constant.HOME_PRIVACY_POLICY_URL, "隐私政策")
        content.append("。点击“同意”即表示您已阅读并同意上述内容。")

        val dialog = MaterialDialog.Builder(this)
            .title("用户协议和隐私政策")
            .content(content)
            .contentColor(ContextCompat.getColor(this, R.color.color_30))
            .positiveText("同意")
            .positiveColor(ContextCompat.getColor(this, R.color.color_40))
            .negativeText("不同意")
            .negativeColor(ContextCompat.getColor(this, R.color.color_88))
            .cancelable(false)
            .onPositive { _: MaterialDialog, _: DialogAction ->
                SpUtils.put(Constant.SP_PRIVATE_AGREE, true)
                MyApplication.postInitApplication()
            }
            .onNegative { _: MaterialDialog, _: DialogAction ->
                finish()
            }
            .show()
        // The two titles in the text open their pages.
        dialog.contentView?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun appendLink(builder: SpannableStringBuilder, text: String, url: String, title: String) {
        val start = builder.length
        builder.append(text)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                H5Activity.start(this@LoginActivity, R.style.Theme_Parking, url, title)
            }
        }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun login() {
        val account = et_account.text.toString().trim()
        val password = et_password.text.toString()
        if (account.isEmpty()) {
            ToastUtils.show("请输入账号")
            return
        }
        if (password.isEmpty()) {
            ToastUtils.show("请输入密码")
            return
        }
        val remember = cb_remember.isChecked
        val params = LoginParams().apply {
            userName = account
            this.password = password
        }
        UserService.login(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<LoginEntity>() {
                override fun showProgressDialog(): Context? = this@LoginActivity

                override fun onSucceed(t: LoginEntity?) {
                    if (t == null) {
                        ToastUtils.show("登录失败")
                        return
                    }
                    SpUtils.put(Constant.SP_AUTH, t.token)
                    SpUtils.put(Constant.SP_USER_ID, t.user?.RecordID)
                    SpUtils.put(Constant.SP_USER_NAME, t.user?.UserName)
                    SpUtils.put(Constant.SP_USER_ACCOUNT, account)
                    SpUtils.put(Constant.SP_REMEMBER_PSD, remember)
                    SpUtils.put(Constant.SP_USER_PSD, if (remember) password else "")
                    // A new session starts without a park, so the park list accepts any park,
                    // including the one chosen in an earlier session.
                    SpUtils.put(Constant.SP_PARK_ID, "")
                    ParkListActivity.start(this@LoginActivity)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ParkListActivity has signed in a park and started MainActivity.
        if (requestCode == Constant.REQUEST_CODE_PARK_LIST && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
