/*
 * Backs the personal screen: it shows the stored user name and app version, sends taps to other
 * screens, checks for and downloads an app update, and signs the user out. The update path runs
 * showPermissionDialog, judgePermission, getUpdateInfo and showUpdateVersionDialog, and a confirm
 * tap starts DownloadRunnable on a plain thread. That thread writes the APK and reports back only
 * through mHandler, whose messages 3, 5 and 6 call downloadFail, updateProgress and
 * downloadSuccess on the main thread, where the dialog views held in the fields are changed.
 * Sign-out posts park, user, device and push-token data to the server, then clears preferences
 * except for a few login values and opens the login screen.
 */
package com.obvivik.parkingmanager.activity.main

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.fragment.ProgressFragment
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.LogUtils
import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.login.LoginActivity
import com.obvivik.parkingmanager.activity.person.AboutActivity
import com.obvivik.parkingmanager.activity.person.BusinessSettingActivity
import com.obvivik.parkingmanager.activity.person.CancellationActivity
import com.obvivik.parkingmanager.activity.person.ModifyPwdActivity
import com.obvivik.parkingmanager.entity.UpdateInfoEntity
import com.obvivik.parkingmanager.params.SignTokenParkParams
import com.obvivik.parkingmanager.service.UserService
import com.obvivik.parkingmanager.utils.RomUtil
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.obvivik.parkingmanager.view.dialog.PermissionConfirmDialog
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.xiaomi.mipush.sdk.MiPushClient

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * Setup happens in onInit against the layout from onCreateContentResId; onLoad does nothing and
 * resume loading is turned off, so nothing is fetched until the user taps.
 */
class PersonFragment : ProgressFragment() {

    /**
     * Set only by a successful update check and read by both the confirm click and the download
     * thread; while it is null or empty, the confirm tap does nothing.
     */
    private var updateUrl: String? = null

    /**
     * Built in showUpdateVersionDialog and closed by downloadSuccess or downloadFail, which the
     * handler calls from download results.
     */
    private var dialog: DialogPlus? = null

    /**
     * This and the view fields below point into the most recently built update dialog, so the
     * handler's progress updates land in that dialog.
     */
    private var llMessage: LinearLayout? = null

    private var llProgress: LinearLayout? = null

    private var tvConfirm: TextView? = null

    private var tvCancel: TextView? = null

    private var tvDownloadPercent: TextView? = null

    private var progressBar: ProgressBar? = null

    /**
     * Created in onInit on the main thread, so its messages are handled there even when they are
     * posted from the download thread.
     */
    private var mHandler: MyHandler? = null

    private var TAG = "PersonFragment"

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onCreateContentResId(): Int {
        return R.layout.fragment_person
    }

    override fun onLoad() {

    }

    /**
     * Every row opens another screen except the update row, which starts the permission and
     * update-check chain, and logout, which asks for confirmation first.
     */
    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        mHandler = MyHandler(this)
        requireView().findViewById<TextView>(R.id.tv_user_name).text = SpUtils.getString("sp_user_name")
        requireView().findViewById<TextView>(R.id.tv_version_name).text = "版本号：v${AppUtils.getVersionName()}"
        requireView().findViewById<TextView>(R.id.tv_business_setting).setOnClickListener {
            BusinessSettingActivity.start(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.tv_modify_pwd).setOnClickListener {
            ModifyPwdActivity.start(requireActivity())
        }
        requireView().findViewById<LinearLayout>(R.id.ll_update_info).setOnClickListener {
            showPermissionDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            AboutActivity.start(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.tv_cancellation).setOnClickListener {
            CancellationActivity.start(requireContext())
        }
        requireView().findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            showSignOutDialog()
        }
    }

    private fun putTextIntoClip(context: Context?, s: String) {
        //获取剪贴板管理器：
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("HSFAppDemoClip", s)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
    }

    /**
     * The stored agreement flag skips the explanation dialog on later taps; the flag is saved only
     * when the dialog reports TYPE_AGREE, and any other type leaves everything unchanged.
     */
    private fun showPermissionDialog() {
        if (SpUtils.getBoolean("sp_is_storage_permission_agree")) {
            judgePermission(true)
        } else {
            val dialog = PermissionConfirmDialog.newInstance("是否允许智慧车场收费移动终端系统访问存储权限？以便于使用应用内置更新功能，拒绝或取消授权不影响使用其他功能。")
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    if (type == PermissionConfirmDialog.TYPE_AGREE) {
                        //已同意
                        SpUtils.put("sp_is_storage_permission_agree", true)
                        judgePermission(true)
                    }
                }
            })
            dialog.show(requireActivity().supportFragmentManager, "permission")
        }
    }

    /**
     * With isUpdate true it asks for write-external-storage, otherwise for read-phone-state; a
     * grant calls getUpdateInfo with the same flag, so false refreshes the label without ever
     * opening the update dialog, and a denial only shows a toast.
     */
    fun judgePermission(isUpdate: Boolean) {
        val activity = requireActivity()
        val rxPermissions = RxPermissions(activity)
        val observable = if (isUpdate) {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
        }
        observable.subscribe(Consumer<Boolean> { b ->
            if (b == true) {
                getUpdateInfo(isUpdate)
            } else {
                ToastUtils.show("权限不足")
            }
        })
    }

    private fun getUpdateInfo(isUpdate: Boolean) {
        val dev = "cxzn"
        // Sends a fixed tag, the IMEI, "0" and the current version code; ResponseTransformer
        // unwraps the reply, and bindUntilDestroy drops it once the fragment is destroyed.
        UserService.getUpdateInfo(dev, AppUtils.getImei(context), "0", AppUtils.getVersionCode().toString())
                .compose(ResponseTransformer.transform<UpdateInfoEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UpdateInfoEntity>() {
                    override fun onSucceed(t: UpdateInfoEntity?) {
                        t?.let {
                            updateUrl = it.updateUrl
                            // An updateState of "1" shows lastVersion in the label; any other
                            // value, including null, shows the up-to-date text.
                            requireView().findViewById<TextView>(R.id.tv_update_info).text = if (it.updateState == "1") "有最新版本V${it.lastVersion}，请更新" else "已是最新版本"
                            // The dialog opens only when the check was started with isUpdate true
                            // and the server reports state "1".
                            if (it.updateState == "1" && isUpdate) {
                                showUpdateVersionDialog(it.lastVersion)
                            }
                        }
                    }

                    override fun onFailed(e: Throwable, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        // A failed check shows the same up-to-date label as a normal reply, so a
                        // network error looks like no update.
                        requireView().findViewById<TextView>(R.id.tv_update_info).text = "已是最新版本"
                    }

                    override fun showToast(): Boolean {
                        return false
                    }
                })
    }

    private fun showUpdateVersionDialog(lastVersion: String?) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_update_version_dialog, null)
        val tvVersionName = view.findViewById<TextView>(R.id.tv_version_name)
        // These fields are reassigned on every build so that later handler messages update the
        // dialog that is showing now.
        llMessage = view.findViewById(R.id.ll_message)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        llProgress = view.findViewById(R.id.ll_progress)
        progressBar = view.findViewById(R.id.progress_bar)
        tvDownloadPercent = view.findViewById(R.id.tv_download_percent)
        tvConfirm = view.findViewById(R.id.tv_confirm)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvVersionName.text = "V$lastVersion"
        tvMessage.text = "新的更新内容"
        // Not cancelable, so only the cancel view, or the handler on success or failure, closes
        // it.
        dialog = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.CENTER)// 设置居中
                .setCancelable(false)
                .setBackgroundColorResId(ContextCompat.getColor(requireContext(), R.color.transparent))
                .setOnClickListener { plus, v ->
                    when (v.id) {
                        R.id.tv_cancel -> plus!!.dismiss()
                        // With a usable URL the message and both buttons are hidden and the
                        // progress area is shown, which also stops a second tap from starting
                        // another download.
                        R.id.tv_confirm -> {
                            if (!updateUrl.isNullOrEmpty()) {
                                llMessage?.visibility = View.GONE
                                llProgress?.visibility = View.VISIBLE
                                tvConfirm?.visibility = View.GONE
                                tvCancel?.visibility = View.GONE
                                Thread(DownloadRunnable()).start()
                            }
                        }
                        else -> {

                        }
                    }
                }.create()
        dialog?.show()
    }

    /**
     * Inner so that the thread can read updateUrl, mHandler and the fragment's context directly.
     */
    inner class DownloadRunnable : Runnable {

        private var inputStream: InputStream? = null

        private var fos: FileOutputStream? = null

        /**
         * Only an HTTP 200 reply is downloaded; a null connection, any other status code or any
         * exception sends message 3, which makes the handler show the failure toast and close the
         * dialog.
         */
        override fun run() {
            var conn: HttpURLConnection? = null
            var file: File? = null
            var stream: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                conn = openConnection(updateUrl)
                if (conn != null) {
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        val buf = ByteArray(2048)
                        val location = context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        // The file name is the app name plus ".apk" in the app's external
                        // downloads folder, so each download overwrites the previous one.
                        file = File(location, AppUtils.getName() + ".apk")
                        stream = conn.inputStream
                        val fileLength = conn.contentLength.toLong()
                        fos = FileOutputStream(file)
                        var len: Int
                        var total = 0L
                        // Reads in 2048-byte chunks and posts "total/length" after each chunk; for
                        // example, after three full chunks of a 20480-byte file the message is
                        // "6144/20480", which gives 30%.
                        while ((stream.read(buf)).also { len = it } != -1) {
                            fos.write(buf, 0, len)
                            total += len
                            val msg = mHandler?.obtainMessage()
                            if (msg != null) {
                                msg.what = 5
                                msg.obj = "$total/$fileLength"
                                mHandler?.sendMessage(msg)
                            }
                        }
                        fos.flush()

                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // From Android N a file: URI cannot be handed to another app, so a
                        // FileProvider content URI with read permission is used; the authority
                        // string has to match the provider declared in the manifest.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val contentUri = FileProvider.getUriForFile(requireActivity(), "com.obvivik.parkingmanager.fileProvider", file)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                        } else {
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.setDataAndType(Uri.parse("file:" + file.absolutePath), "application/vnd.android.package-archive")
                        }
                        // Message 6 closes the dialog before the installer opens; if startActivity
                        // throws, the catch also sends 3, so a failure toast follows the close.
                        mHandler?.sendEmptyMessage(6)
                        startActivity(intent)

                    } else mHandler?.sendEmptyMessage(3)
                } else mHandler?.sendEmptyMessage(3)
            } catch (e: Exception) {
                mHandler?.sendEmptyMessage(3)
            } finally {
                // Each stream is closed in its own try, so a failure to close one does not skip
                // the other, and close errors are ignored.
                try {
                    stream?.close()
                } catch (e: IOException) {

                }

                try {
                    fos?.close()
                } catch (e: IOException) {

                }

                try {
                    inputStream?.close()
                    this.fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * 连接URL
     */
    private fun openConnection(downurl: String?): HttpURLConnection? {
        // Returns an open GET connection with 5-second connect and read timeouts, or logs and
        // returns null when anything throws, for example a null or malformed URL rejected by
        // URL().
        var conn: HttpURLConnection? = null
        try {
            val url = URL(downurl)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.requestMethod = "GET"
            conn.setRequestProperty(
                    "Accept", "image/gif, image/jpeg, image/pjpeg, " +
                    "image/pjpeg, application/x-shockwave-flash, " +
                    "application/xaml+xml, application/vnd.ms-xpsdocument, " +
                    "application/x-ms-xbap, application/x-ms-application, " +
                    "application/vnd.ms-excel, application/vnd.ms-powerpoint, " +
                    "application/msword, */*"
            )
            conn.setRequestProperty("Accept-Language", "zh-CN")
            // The Referer header is set to the download URL itself.
            conn.setRequestProperty("Referer", downurl)
            conn.setRequestProperty("Charset", "UTF-8")
            conn.setRequestProperty(
                    "User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; "
                    + ".NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; "
                    + ".NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)"
            )
            conn.setRequestProperty("Connection", "Keep-Alive")
            // connect() only opens the connection; the caller reads the status code and the body.
            conn.connect()
            return conn
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "don't connection this url.")
        }
        return null
    }

    /**
     * 下載完了
     */
    private fun downloadSuccess() {
        // The isShowing check makes a repeated success message harmless.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * 下載失敗
     */
    private fun downloadFail() {
        ToastUtils.showShort("下载失败")
        // Called for every failure path, so the dialog closes even when the download never started
        // writing.
        dialog?.dismiss()
    }

    /**
     * 更新进度
     *
     * @param data 已下载长度/总长度; an unknown 总长度 (-1) leaves the progress as it is
     */
    private fun updateProgress(data: String) {
        // For "512/2048" the parts are 512 and 2048; 512*100 is computed as a Long and then
        // divided as a float, giving 25, which goes to both the label and the bar.
        val list = data.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val total = list[0].toLong()
        val length = list[1].toLong()
        if (length <= 0) return
        val percent = ((total * 100).toFloat() / length).toInt()
        tvDownloadPercent?.text = "$percent%"
        progressBar?.progress = percent
    }

    /**
     * Holds the fragment only weakly, so messages still queued after the fragment is gone do not
     * keep it alive; such messages are dropped once the reference has been cleared.
     */
    private class MyHandler(fragment: PersonFragment) : Handler() {

        internal var mFragment: WeakReference<PersonFragment>? = null

        init {
            mFragment = WeakReference(fragment)
        }

        override fun handleMessage(msg: Message) {
            val fragment = mFragment?.get() ?: return
            // Codes 3, 5 and 6 are the only ones DownloadRunnable sends; code 5 must carry a
            // "total/length" string in obj.
            when (msg.what) {

                3 -> fragment.downloadFail()

                5 -> fragment.updateProgress(msg.obj as String)

                6 -> fragment.downloadSuccess()

                else -> {
                }
            }
        }
    }

    /**
     * 退出登录
     */
    private fun signOutUser() {
        // The park id, user id and Android ID come from stored values; the ROM checks run in order
        // and the first match wins, so EMUI sends the stored HMS token with type "8", MIUI sends
        // "9", OPPO sends "10" and every other ROM sends "7", the last three using sp_push_token.
        val params = SignTokenParkParams()
        params.setParkId(SpUtils.getString("sp_park_id"))
        params.setUserId(SpUtils.getString("sp_user_id"))
        params.setImei(AppUtils.getAndroidID(context))
        if (RomUtil.isEmui()) {
            params.setPushToken(SpUtils.getString("sp_hms_token"))
            params.setDeviceType("8")
        } else if (RomUtil.isMiui()) {
            params.setPushToken(SpUtils.getString("sp_push_token"))
            params.setDeviceType("9")
        } else if (RomUtil.isOppo()) {
            params.setPushToken(SpUtils.getString("sp_push_token"))
            params.setDeviceType("10")
        } else {
            params.setPushToken(SpUtils.getString("sp_push_token"))
            params.setDeviceType("7")
        }
        UserService.signOutUser(params)
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // Local cleanup runs only after the server accepts the sign-out; on
                        // failure the user stays logged in locally.
                        unRegister()
                        //注销并退出账号
                        val lastRememberPsd = SpUtils.getBoolean("sp_remember_psd")
                        val lastUserAccount = SpUtils.getString("sp_user_account")
                        val lastUserPsd = SpUtils.getString("sp_user_psd")
                        val hmsToken = SpUtils.getString("sp_hms_token")
                        val systemConfig = SystemSettingsUtils.getConfig()
                        if (RomUtil.isMiui()) {
                            // This runs before the clear because it reads the push token from
                            // preferences.
                            MiPushClient.unsetAlias(MyApplication.instance(), SpUtils.getString("sp_push_token"), null)
                        }
                        SpUtils.clear()
                        SpUtils.put("sp_remember_psd", lastRememberPsd)
                        SpUtils.put("sp_user_account", lastUserAccount)
                        SpUtils.put("sp_user_psd", lastUserPsd)
                        SpUtils.put("sp_hms_token", hmsToken)
                        // The private-agreement flag is set to true again after the clear rather
                        // than copied from its old value.
                        SpUtils.put("sp_private_agree", true)
                        // The system config read before the clear is written back, so it is not
                        // lost along with the rest of the preferences.
                        SystemSettingsUtils.setSystemSettings(systemConfig)
                        LoginActivity.startLoginActivity(context)
                    }

                    override fun showProgressDialog(): Context {
                        // The progress dialog needs the attached activity; the !! throws if the
                        // fragment has already been detached.
                        return activity!!
                    }
                })
    }

    /**
     * 显示签退弹窗
     */
    private fun showSignOutDialog() {
        // Only the positive button calls signOutUser; the negative button just closes the dialog.
        MaterialDialog.Builder(requireContext())
                .title("是否确定签退？")
                .contentColor(ContextCompat.getColor(requireContext(), R.color.color_30))
                .content("签退表示重新登录")
                .positiveColor(ContextCompat.getColor(requireContext(), R.color.color_67c23a))
                .positiveText("签退")
                .negativeColor(ContextCompat.getColor(requireContext(), R.color.color_88))
                .negativeText("取消")
                .onPositive { _, _ ->
                    signOutUser()
                }
                .show()
    }

    private fun unRegister() {
        // The unregister result is only logged; the local sign-out continues whether it succeeds
        // or fails.
        XGPushManager.unregisterPush(context, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                Log.d("TPush", "反注册成功")
            }

            override fun onFail(data: Any?, errCode: Int, msg: String) {
                Log.d("TPush", "反注册失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }

}
