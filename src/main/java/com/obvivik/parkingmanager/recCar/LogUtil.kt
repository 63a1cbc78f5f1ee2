package com.obvivik.parkingmanager.recCar

import android.util.Log

/**
 * Error log shorthand used by FileUtils.
 */
object LogUtil {

    @JvmStatic
    fun E(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "")
    }
}
