/*
 * Runs a full-screen QR scanner that is opened for a result and sends back the first decoded text.
 * Each time the screen becomes visible it goes through the permission flow: it shows an
 * explanation dialog unless the stored consent flag is set, then makes the system camera request.
 * Only a granted request starts the camera and scanning. A successful decode puts the text in the
 * "result" extra, sets RESULT_OK and closes the screen. The camera is stopped whenever the screen
 * leaves view and the scanning view is released on destroy.
 */
package com.obvivik.parkingmanager.activity.berth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.zhimadi.android.common.ui.activity.FullScreenActivity
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.StatusBarUtils

import com.blankj.utilcode.util.LogUtils
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.view.dialog.PermissionConfirmDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_scan_collect.*

class ScanCollectActivity : FullScreenActivity(), QRCodeView.Delegate {

    companion object {
        fun start(activity: Activity) {
            // Callers get REQUEST_CODE_SCAN_COLLECT back in onActivityResult. On a successful scan
            // the "result" extra holds the decoded text.
            activity.startActivityForResult(Intent(activity, ScanCollectActivity::class.java), Constant.REQUEST_CODE_SCAN_COLLECT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_collect)
        StatusBarUtils.translucentStatusBar(this, true)
        initView()
    }

    private fun initView() {
        iv_back.setOnClickListener { finish() }
        zxingview.setDelegate(this)
    }

    // onStart runs on every return to the foreground, so the permission check and camera start
    // repeat each time. This pairs with stopCamera in onStop.
    override fun onStart() {
        super.onStart()
        showPermissionDialog()
    }

    override fun onStop() {
        // The camera stays off while the screen is hidden. The next onStart turns it back on
        // through the permission path.
        zxingview.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy()
        super.onDestroy()
    }

    // A camera open error is only logged. The screen stays open with no result set, so if the user
    // backs out the caller gets RESULT_CANCELED.
    override fun onScanQRCodeOpenCameraError() {
        Log.e("javaClass","打开相机出错")
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) { }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null decode is ignored and the screen stays open.
        if (result != null){
            LogUtils.i("qr_result:-------${result}")
            val intent = Intent()
            intent.putExtra("result",result)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    private fun showPermissionDialog() {
        // Once the stored flag is true, the explanation dialog is skipped and the system request
        // runs directly. A dialog still open from before the screen was left stays the only one.
        if (SpUtils.getBoolean("sp_is_camera_permission_agree")) {
            judgePermission()
        } else if (supportFragmentManager.findFragmentByTag("permission") == null) {
            val dialog =
                PermissionConfirmDialog.newInstance("是否允许智慧车场收费移动终端访问摄像头权限？以便于使用扫码功能，拒绝或取消授权不影响使用其他功能。")
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only TYPE_AGREE goes on to the system request. Any other type leaves the
                    // camera off.
                    if (type == PermissionConfirmDialog.TYPE_AGREE) {
                        judgePermission()
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    // Asks for CAMERA through RxPermissions and acts only when the grant comes back true. A denial
    // leaves the preview off and shows no message.
    fun judgePermission() {
        val rxPermission = RxPermissions(this)
        rxPermission.request(Manifest.permission.CAMERA)
            .subscribe {
                if (it == true) {
                    zxingview.startCamera()
                    zxingview.startSpotAndShowRect()
                }
            }
    }

}
