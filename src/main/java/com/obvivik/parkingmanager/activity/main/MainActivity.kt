/*
 * Hosts four tab fragments in one container and shows one at a time, hiding the rest. It picks the
 * starting tab from the stored online flag or from saved state, and switches tabs when the radio
 * group changes. On creation it registers for EventBus, sets a push alias on MIUI, and asks for
 * storage and phone-state permissions; once both are granted it fetches an auth text and writes it
 * to a file. A BizContentEntity event that names a room starts a looping alarm. A background
 * thread stops that alarm when the stored play flag reads 0, or after about ten seconds.
 */
package com.obvivik.parkingmanager.activity.main

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.BaseActivity
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.StatusBarUtils
import cn.zhimadi.android.common.util.ToastUtils
import com.obvivik.parkingmanager.MyApplication
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.PlateKnowAuthEntity
import com.obvivik.parkingmanager.receiver.BizContentEntity
import com.obvivik.parkingmanager.service.UserService
import com.obvivik.parkingmanager.utils.FileUtils
import com.obvivik.parkingmanager.utils.RomUtil
import com.obvivik.parkingmanager.utils.SystemSettingsUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xiaomi.mipush.sdk.MiPushClient
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Tab index: 0 home, 1 manage, 2 report form, 3 person. Saved under "index" in
     * onSaveInstanceState and read back in initFragment.
     */
    private var mCurrentIndex: Int = 0
    /**
     * Each playCall replaces this with a fresh watcher thread, even when the alarm fails to start.
     */
    var playThread: Thread? = null
    /**
     * Each fragment is created once with the activity. The isAdded checks make sure it is added to
     * fl_container at most once and only shown or hidden after that.
     */
    private val mHomeFragment = HomeFragment()
    private val mManagerFragment = ManageFragment()
    private val mReportFormFragment = ReportFormFragment()
    private val mMyFragment = PersonFragment()
    /**
     * Starts as an unprepared player. playCall releases and replaces it, and onDestroy releases
     * whichever one is current.
     */
    var player: MediaPlayer = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.color_2c3643))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //注册eventbus
        EventBus.getDefault().register(this)

        // The radio listener is only attached later in initView, so checking a button here opens
        // no transaction. An online flag of "10" opens the manage tab; any other value, including
        // a missing one, opens home.
        if (SpUtils.getString("sp_online_flag") == "10") {
            rb_manage.isChecked = true
            mCurrentIndex = 1
        } else {
            rb_home.isChecked = true
            mCurrentIndex = 0
        }
        // Must run before initView. Otherwise the listener would also react to the check above and
        // add the same fragment twice.
        initFragment(savedInstanceState)
        initView()

        if (RomUtil.isMiui()) {//小米设置别名
            // The alias is the stored push token, and it is set only on MIUI devices.
            MiPushClient.setAlias(MyApplication.instance(), SpUtils.getString("sp_push_token"), null)
        }
        // Requested last, so the auth fetch starts only after the layout and fragments are set up.
        judgePermission()
    }


    private fun initView() {
        SystemSettingsUtils.setSystemSettings(SystemSettingsUtils.getConfig())

        // Each known button id sets the index and shows its fragment. Any other id is ignored and
        // keeps the current tab.
        rg_home.setOnCheckedChangeListener { _, checkedId ->

            when (checkedId) {
                R.id.rb_home -> {
                    this@MainActivity.mCurrentIndex = 0
                    setFragmentSelected(mCurrentIndex)
                }
                R.id.rb_manage -> {
                    this@MainActivity.mCurrentIndex = 1
                    setFragmentSelected(mCurrentIndex)
                }
                R.id.rb_report_form -> {
                    this@MainActivity.mCurrentIndex = 2
                    setFragmentSelected(mCurrentIndex)
                }
                R.id.rb_person -> {
                    this@MainActivity.mCurrentIndex = 3
                    setFragmentSelected(mCurrentIndex)
                }
            }
        }
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        val transaction = supportFragmentManager.beginTransaction()
        // A restored "index" takes precedence over the tab chosen from the online flag;
        // Bundle.getInt returns 0 when the key is absent. The fragments the system restored are
        // removed, as this instance adds its own.
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("index")
            supportFragmentManager.fragments.forEach { transaction.remove(it) }
        }
        // Only fragments already added are hidden. On a first start none are added, so the chosen
        // one is simply added.
        hideAllFragment(transaction)
        if (mCurrentIndex == 0) {
            if (mHomeFragment.isAdded) {
                transaction.show(mHomeFragment)
            } else {
                transaction.add(R.id.fl_container, mHomeFragment)
            }
        } else if (mCurrentIndex == 1) {
            if (mManagerFragment.isAdded) {
                transaction.show(mManagerFragment)
            } else {
                transaction.add(R.id.fl_container, mManagerFragment)
            }
        } else if (mCurrentIndex == 2) {
            if (mReportFormFragment.isAdded) {
                transaction.show(mReportFormFragment)
            } else {
                transaction.add(R.id.fl_container, mReportFormFragment)
            }
        } else if (mCurrentIndex == 3) {
            if (mMyFragment.isAdded) {
                transaction.show(mMyFragment)
            } else {
                transaction.add(R.id.fl_container, mMyFragment)
            }
        }
        // Scheduled rather than run at once. This is safe here because no tab change can occur
        // before the listener exists.
        transaction.commit()
    }

    /**
     * Follows the same show-or-add rule as initFragment. An index outside 0..3 hides every
     * fragment and shows none.
     */
    private fun setFragmentSelected(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragment(transaction)
        when (index) {
            0 -> if (mHomeFragment.isAdded)
                transaction.show(mHomeFragment)
            else
                transaction.add(R.id.fl_container, mHomeFragment)
            1 -> if (mManagerFragment.isAdded)
                transaction.show(mManagerFragment)
            else
                transaction.add(R.id.fl_container, mManagerFragment)
            2 -> if (mReportFormFragment.isAdded)
                transaction.show(mReportFormFragment)
            else
                transaction.add(R.id.fl_container, mReportFormFragment)
            3 -> if (mMyFragment.isAdded)
                transaction.show(mMyFragment)
            else
                transaction.add(R.id.fl_container, mMyFragment)
        }
        // At once, so the next tab change (the radio buttons restored one after another) sees it.
        transaction.commitNow()
    }

    /**
     * Does nothing when the transaction is null. Fragments never added are skipped, because hiding
     * needs an added fragment.
     */
    private fun hideAllFragment(transaction: FragmentTransaction?) {
        if (mHomeFragment.isAdded) {
            transaction?.hide(mHomeFragment)
        }
        if (mManagerFragment.isAdded) {
            transaction?.hide(mManagerFragment)
        }
        if (mReportFormFragment.isAdded) {
            transaction?.hide(mReportFormFragment)
        }
        if (mMyFragment.isAdded) {
            transaction?.hide(mMyFragment)
        }
    }


    /**
     * The request emits one boolean, which is true only if both permissions are granted. For
     * example, storage granted and phone state denied gives false, so a toast appears and no auth
     * fetch happens.
     */
    fun judgePermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(Consumer {
                    if (it == true)
                        getPlateKnowAuth()
                    else
                        ToastUtils.show("权限不足")
                })
    }

    /**
     * Sends the device IMEI and Android ID. The response is transformed and then bound so the
     * subscription ends when the activity is destroyed.
     */
    private fun getPlateKnowAuth() {
        UserService.getPlateKnowAuth(AppUtils.getIMEI(this), AppUtils.getAndroidID(this))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<PlateKnowAuthEntity>() {

                    override fun onSucceed(t: PlateKnowAuthEntity?) {
                        // A null entity gives a null authTxt, which counts as empty, so nothing is
                        // written.
                        if (!t?.authTxt.isNullOrEmpty())
                            FileUtils.writeTxtToFile(this@MainActivity, t?.authTxt)
                    }
                })
    }


    private fun playCall() {
        try {
            // Returning here, before the watcher thread is created, means a second call while the
            // alarm loops keeps the current player and starts no second watcher. A player the
            // watcher released throws on isPlaying: it counts as not playing.
            if (runCatching { player.isPlaying }.getOrDefault(false)) {
                return
            }
            // Set to 1 before the watcher starts, so the watcher keeps the alarm going until the
            // flag is set back to 0.
            SpUtils.put("sp_play_flag", 1)
            // The player replaced is let go (releasing one twice does nothing); create() returns
            // an already prepared player
            player.release()
            player = MediaPlayer.create(MyApplication.instance(), R.raw.alarm)
            player.isLooping = true
            player.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // stops the alarm once the play flag is cleared, or after about ten seconds
        playThread = Thread(Runnable {
            // Counts the checks that found the flag still nonzero.
            var checks = 0
            try {
                // At most 20 checks (0 through 19), each after a 500 ms sleep, so 20 × 500 ms
                // = 10 s.
                while (checks <= 19) {
                    Thread.sleep(500)
                    // For example, if the flag is cleared 1.2 s after start, the checks at 0.5 s
                    // and 1.0 s see 1. The check at 1.5 s sees 0 and stops the alarm.
                    if (SpUtils.getInt("sp_play_flag") != 0) {
                        checks++
                        continue
                    } else {
                        if (player.isPlaying) {
                            player.stop()
                            player.release()
                        }
                        break
                    }
                }
                // Reached after all 20 checks found the flag set, so the still-looping alarm is
                // stopped here.
                if (player.isPlaying) {
                    player.stop()
                    player.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        playThread?.start()
    }

    /**
     * Delivered on the main thread, so playCall reads and replaces the player on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(contentEntity: BizContentEntity) {
        // A null or empty room shows a toast and plays nothing.
        if (contentEntity.room.isNullOrEmpty())
            ToastUtils.show("房间号不能为空")
        else playCall()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super, into the same bundle that initFragment later reads.
        outState.putInt("index", mCurrentIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so no further event reaches this destroyed activity.
        EventBus.getDefault().unregister(this)
        player.release()
    }

}
