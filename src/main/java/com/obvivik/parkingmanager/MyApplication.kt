/*
 * Sets up the process-wide application object. onCreate stores the instance and initialises the
 * utility libraries. The companion exposes that instance and a server address resolved lazily from
 * preferences or the Constant default. It also holds postInitApplication, which registers with
 * exactly one push service chosen by the device ROM. That registration happens at most once per
 * process, and only after the privacy-agreement flag is stored as true. A write-once delegate
 * guards the instance field so it can hold only the first Application assigned.
 */
package com.obvivik.parkingmanager

import android.app.ActivityManager
import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.CommonUtils
import cn.zhimadi.android.common.util.SpUtils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.push.HmsMessaging
import com.obvivik.parkingmanager.utils.RomUtil
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.xiaomi.mipush.sdk.MiPushClient

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        //初始化Application实例
        instance = this
        //初始化部分工具类
        Utils.init(this)
        CommonUtils.init(this)
        SpUtils.init(AppUtils.getName())

        val logUtilsConfig = LogUtils.getConfig()
        // Turns off LogUtils output for the whole app.
        logUtilsConfig.setLogSwitch(false)
    }

    companion object {
        private var instance: MyApplication by NotNullSingleValueVar()

        fun instance() = instance

        /**
         * Volatile so that a flag written by postInitApplication on one thread is visible to calls
         * on other threads.
         */
        @Volatile
        private var applicationInited = false

        var isHotRun: Boolean = false

        @JvmStatic
        var BASE_URL: String? = null
            get() {
                // Resolved on first read and then cached in field. A null or empty cache reads
                // SP_BASE_URL. If that is empty too, Constant.BASE_URL is used and written back,
                // so later launches find it stored. Assigning null or an empty string makes the
                // next read resolve again.
                if (field.isNullOrEmpty()) {
                    var baseUrl = SpUtils.getString(Constant.SP_BASE_URL)
                    if (baseUrl.isNullOrEmpty()) {
                        baseUrl = Constant.BASE_URL
                        SpUtils.put(Constant.SP_BASE_URL, baseUrl)
                    }
                    field = baseUrl
                }
                return field
            }

        lateinit var mContext: Context

        val APP_ID = "YOUR_MIPUSH_APP_ID"
        val APP_KEY = "YOUR_MIPUSH_APP_KEY"

        /**
         * 初始化推送
         */
        fun postInitApplication() { // 如果已初始化, 直接返回
            // Repeat calls return here; the flag is only set after the agreement check passes, so
            // a call made before the user agrees can succeed on a later call.
            if (applicationInited) {
                return
            }
            // 如果协议不同意, 直接返回
            if (!SpUtils.getBoolean(Constant.SP_PRIVATE_AGREE, false)) {
                return
            }
            applicationInited = true
            // Only the first matching ROM check runs its branch, in the order Huawei, Xiaomi,
            // OPPO; any other ROM falls through to the XG push setup.
            if (RomUtil.isEmui()) {//华为
                val hmsMessaging = HmsMessaging.getInstance(MyApplication.instance())
                hmsMessaging.setAutoInitEnabled(true)
            } else if (RomUtil.isMiui()) {// 小米
                // Registration is skipped in any process of the app other than the main one.
                if (isMainProcess()) {
                    MiPushClient.registerPush(MyApplication.instance(), APP_ID, APP_KEY)
                }
            } else if (RomUtil.isOppo()) {//OPPO
                HeytapPushManager.init(MyApplication.instance(), true)
            } else {// X的推送
                XGPushConfig.enableOtherPush(MyApplication.instance(), true)
                XGPushConfig.enableAutoStart(
                    MyApplication.instance(), true
                )
                XGPushConfig.enablePullUpOtherApp(MyApplication.instance(), true)
                //必须先创建通道，然后再push里面绑定通道
                XGPushManager.createNotificationChannel(
                    MyApplication.instance(),
                    "park_id",
                    "Park",
                    true, true, true, null
                )
                XGPushConfig.enableDebug(MyApplication.instance(), false)
            }
        }

        // 是否是主进程
        private fun isMainProcess(): Boolean {
            // True only when an entry in the running-process list has this process's pid and a
            // name equal to the package name; with no such entry the loop ends and false is
            // returned.
            val am = MyApplication.instance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcessName = MyApplication.instance().packageName
            val myPid = android.os.Process.myPid()
            for (info in processInfos) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
            return false
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded by the library setup in onCreate.
        MultiDex.install(this)
    }

    /**
     * Reading before the first set throws "application not initialized", and any set after the
     * first throws "application already initialized".
     */
    private class NotNullSingleValueVar<T> : ReadWriteProperty<Any?, T> {

        private var value: T? = null

        public override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: throw IllegalStateException(
            "application not initialized"
        )

        public override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            if (this.value == null) this.value = value
            else throw IllegalStateException("application already initialized")
        }
    }
}
