package com.obvivik.parkingmanager.recCar

/*
 * STAND-IN for the plate-recognition camera. The real screen runs a vendor's native recognition
 * engine, which this build does not have. What stays real is the licence check: the engine may
 * only run with the licence that MainActivity.getPlateKnowAuth writes to AndroidWT/wt.lsc on
 * external storage. Either way no plate comes back: the caller gets RESULT_CANCELED, and a
 * recognised plate would have been returned as RESULT_OK with the extra "number".
 */

import android.app.Activity
import android.os.Bundle
import android.os.Environment

import cn.zhimadi.android.common.ui.activity.BaseActivity
import cn.zhimadi.android.common.util.ToastUtils

import java.io.File

class MemoryCameraActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra "camera" (false: single shot, true: continuous) would pick the engine's mode.
        val licence = File(
            Environment.getExternalStorageDirectory().absolutePath + File.separator + "AndroidWT",
            "wt.lsc"
        )
        if (!licence.isFile || licence.length() == 0L) {
            ToastUtils.show("车牌识别未授权")
        } else {
            ToastUtils.show("车牌识别引擎不可用")
        }
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
