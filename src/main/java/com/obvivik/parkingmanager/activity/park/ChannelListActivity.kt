/*
 * Lists the gate channels of the park whose id is stored in SpUtils, and lets the user open or
 * close a gate, reload the list, watch a gate's video, open a gate's exit detail, or start a call
 * room for a gate. On init the device is registered for the park's gates with the stored push
 * token, park id, IMEI and user id. Taps on row buttons reach onItemChildClick, which reads that
 * row's ChannelListEntity and picks the action. Back press signs the device out with the same
 * registration fields except user id, and the screen closes only once that request answers. Every
 * request is bound to the activity's lifetime through bindUntilDestroy.
 */
package com.obvivik.parkingmanager.activity.park

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.ListActivity
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.berth.ExitDetailActivity
import com.obvivik.parkingmanager.activity.rtc.RTC2Activity
import com.obvivik.parkingmanager.adapter.ChannelListAdapter
import com.obvivik.parkingmanager.entity.CallRecordsEntity
import com.obvivik.parkingmanager.params.ChannelListEntity
import com.obvivik.parkingmanager.params.ChannelRegisterParams
import com.obvivik.parkingmanager.params.InOutGateParams
import com.obvivik.parkingmanager.params.RoomExitParams
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.service.UserService

class ChannelListActivity : ListActivity<ChannelListAdapter, ChannelListEntity>() {
    companion object {
        /**
         * A null context is allowed; the safe call then skips startActivity, so nothing opens.
         */
        fun start(activity: Context?) {
            val intent = Intent(activity, ChannelListActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * The adapter is backed by the inherited list, which onLoadSuccess fills.
     */
    override fun onCreateAdapter() = ChannelListAdapter(list)

    override fun onCreateContentResId() = R.layout.activity_channel_list

    override fun onInit(savedInstanceState: Bundle?) {
        this.setToolbarTitle("通道监控")
        // Only ids registered here reach onItemChildClick, so a new row button must be added to
        // this list as well as to the when there.
        this.adapter.addChildClickViewIds(R.id.tv_close, R.id.tv_open, R.id.tv_refresh, R.id.tv_video, R.id.tv_exit, R.id.tv_calling)
        // Registration is sent once per creation and is undone by signOutGate in onBackPressed.
        this.registerGate()
    }

    /**
     * isLoadMore is ignored: every call fetches the whole gate list for the stored park id, with
     * no paging.
     */
    override fun onLoad(isLoadMore: Boolean) {
        ParkService.getParkGateList(SpUtils.getString("sp_park_id"))
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<List<ChannelListEntity>>() {
                override fun onSucceed(t: List<ChannelListEntity>?) {
                    // A null body leaves the current list untouched, because onLoadSuccess is not
                    // called.
                    if (t != null) {
                        this@ChannelListActivity.onLoadSuccess(t)
                    }
                }
            })
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemChildClick(adapter, view, position)
        // The cast assumes every adapter item is a ChannelListEntity.
        val entity = adapter.getItem(position) as ChannelListEntity
        when (view.id) {
            R.id.tv_close -> {
                // The inOut code is "2" for close and "1" for open; inOutGate's toast treats "1"
                // as open and any other value as close.
                this.showOpenOrCloseDialog(false, entity.gateId, entity.parkId, "2")
            }
            R.id.tv_open -> {
                this.showOpenOrCloseDialog(true, entity.gateId, entity.parkId, "1")
            }
            R.id.tv_refresh -> {
                // Reloads the whole list, so a row shows a gate's new state after an open or
                // close.
                this.onLoad(false)
            }
            R.id.tv_video -> {
                VideoActivity.start(this, entity.sn)
            }
            R.id.tv_exit -> {
                ExitDetailActivity.start(
                    this,
                    entity.parkId, entity.plate, entity.ioRecordId, null, entity.gateId
                )
            }
            R.id.tv_calling -> {
                this.createDeviceRoom(entity.gateId)
            }
        }
    }

    /**
     * isOpen only picks the open or close wording in the title, content and button. inOut is
     * passed on unchanged, and the request is sent only from the positive button; the negative
     * button sends nothing.
     */
    private fun showOpenOrCloseDialog(isOpen: Boolean, gateId: String?, parkId: String?, inOut: String) {
        MaterialDialog.Builder(this)
            .title("是否确定${if (isOpen) "开" else "关"}闸")
            .contentColor(ContextCompat.getColor(this, R.color.color_30))
            .content("通道${if (isOpen) "开" else "关"}闸")
            .positiveColor(ContextCompat.getColor(this, R.color.color_67c23a))
            .positiveText("${if (isOpen) "开" else ("关")}闸")
            .negativeColor(ContextCompat.getColor(this, R.color.color_88))
            .negativeText("取消")
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    this@ChannelListActivity.inOutGate(gateId, parkId, inOut)
                }
            })
            .show()

    }

    /**
     * On success only a toast is shown, and the list is not reloaded.
     */
    private fun inOutGate(gateId: String?, parkId: String?, inOut: String) {
        val params = InOutGateParams()
        params.gateId = gateId
        params.parkId = parkId
        params.inOut = inOut
        ParkService.inOutGate(params)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("${if (inOut == "1") "开" else "关"}闸成功")
                }
            })
    }

    /**
     * 通道注册
     */
    private fun registerGate() {
        val params = ChannelRegisterParams()
        params.pushToken = SpUtils.getString("sp_push_token")
        params.parkId = SpUtils.getString("sp_park_id")
        params.imei = AppUtils.getImei(this)
        // deviceType "1" is also sent by signOutGate, so the two must stay the same.
        params.deviceType = "1"
        params.userId = SpUtils.getString("sp_user_id")
        ParkService.registerGate(params)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {

                }
            })
    }

    private fun createDeviceRoom(gateId: String?) {
        val params = RoomExitParams()
        params.userId = SpUtils.getString("sp_user_id")
        params.gateId = gateId
        UserService.createDeviceRoom(params)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<CallRecordsEntity>() {
                // Gives HttpObserver's progress dialog hook this activity as its context, which
                // none of the other requests here do.
                override fun showProgressDialog(): Context? {
                    return this@ChannelListActivity
                }

                override fun onSucceed(t: CallRecordsEntity?) {
                    // A null response or a null or empty recordId shows a toast and does not open
                    // RTC2Activity.
                    if (t?.recordId.isNullOrEmpty()) {
                        ToastUtils.show("房间号不能为空")
                        return
                    }
                    val intent = Intent(this@ChannelListActivity, RTC2Activity::class.java)
                    intent.putExtra("recordId", t?.recordId)
                    // RTC2Activity is started with the recordId and with isCreateRoom set to true.
                    intent.putExtra("isCreateRoom", true)
                    this@ChannelListActivity.startActivity(intent)
                }
            })
    }

    /**
     * super.onBackPressed is not called; the screen closes only through finish in onApiException
     * or onSucceed below.
     */
    override fun onBackPressed() {
        val params = ChannelRegisterParams()
        params.pushToken = SpUtils.getString("sp_push_token")
        params.parkId = SpUtils.getString("sp_park_id")
        params.imei = AppUtils.getImei(this)
        params.deviceType = "1"
        ParkService.signOutGate(params)
            .compose(ResponseTransformer.transform())
            .compose(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onApiException(
                    context: Context?,
                    code: Int?,
                    errMsg: String?,
                    t: Any?
                ) {
                    // The base class error handling still runs before the screen closes.
                    super.onApiException(context, code, errMsg, t)
                    finish()
                }

                override fun onSucceed(t: Any?) {
                    finish()
                }
            })
    }
}
