/*
 * Shows the signed-in user's parks as a paged list filtered by name, and lets the user pick one to
 * sign in to. Every edit of the search text reloads the list from its first page. Tapping a park
 * other than the stored one sends a sign request to the server, with the account, the device
 * identifiers and a push token chosen by ROM. On success it stores the returned park id and online
 * flag. The isMainEntry extra splits the flow: when true, a switch must be confirmed in a dialog
 * and the screen just finishes. When false, the park is signed straight away, MainActivity is
 * opened and RESULT_OK is returned.
 */
package com.obvivik.parkingmanager.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.zhimadi.android.common.util.AppUtils
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obvivik.parkingmanager.Constant
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.main.MainActivity
import com.obvivik.parkingmanager.adapter.ParkListAdapter
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.entity.ParkListEntity
import com.obvivik.parkingmanager.entity.ParkListParams
import com.obvivik.parkingmanager.entity.SignTokenParkEntity
import com.obvivik.parkingmanager.params.SignTokenParkParams
import com.obvivik.parkingmanager.service.UserService
import com.obvivik.parkingmanager.utils.RomUtil

import kotlinx.android.synthetic.main.activity_park_list.*

class ParkListActivity : PullToRefreshActivity<ParkListAdapter, ParkListEntity>() {
    // Read once in onInit from the intent extra, with false as the default.
    private var isMainEntry = false

    companion object {
        /**
         * Callers get REQUEST_CODE_PARK_LIST back. isMainEntry decides whether a switch needs
         * confirming and whether MainActivity is launched afterwards.
         */
        fun start(context: Activity?, isMainEntry: Boolean = false) {
            val intent = Intent(context, ParkListActivity::class.java)
            intent.putExtra("isMainEntry", isMainEntry)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_PARK_LIST)
        }
    }

    override fun onCreateToolbarTitle(): CharSequence? = "车场选择"

    override fun onCreateContentResId(): Int = R.layout.activity_park_list

    override fun onCreateAdapter(): ParkListAdapter = ParkListAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        isMainEntry = intent.getBooleanExtra("isMainEntry", false)
        et_search.hint = "请输入车场名称"
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // No debounce: each edit triggers its own request, with the current text as
                // parkName and the offset reset by passing false.
                onLoad(false)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        val params = ParkListParams().apply {
            userId = SpUtils.getString("sp_user_id")
            parkName = et_search.text.toString()
            pageSize = Constant.PAGE_NUMBER
            // The page number comes from the offset, with PAGE_NUMBER items per page. Offset 0
            // gives page 1 and offset 40 gives page 3.
            curPage = start / Constant.PAGE_NUMBER + 1
        }
        // The request is tied to the activity's lifetime. A null response is dropped without a
        // message.
        UserService.getUserParkList(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<ParkListEntity>>() {
                override fun onSucceed(t: ListData<ParkListEntity>?) {
                    t?.run {
                        // The response is stamped with the offset it was requested for before it
                        // goes to onLoadSuccess.
                        this.start = start
                        onLoadSuccess(t)
                    }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val entity = adapter.getItem(position) as ParkListEntity
        // sp_park_id holds the park last stored by signTokenPark. Picking that same park only
        // shows a toast.
        if (entity.PKID == SpUtils.getString("sp_park_id")) {
            ToastUtils.show("车场相同，请重新选择")
        } else {
            if (isMainEntry){
                showSwitchParkDialog(entity.PKID)
            }else{
               signTokenPark(entity.PKID)
            }
        }
    }

    // Only the positive button calls signTokenPark. Cancel just closes the dialog.
    private fun showSwitchParkDialog(parkId: String?) {
        MaterialDialog.Builder(this)
            .title("是否确定切换车场？")
            .apply {
                contentColor(ContextCompat.getColor(context, R.color.color_30))
            }
            .content("切换车场")
            .apply {
                positiveColor(ContextCompat.getColor(context, R.color.color_67c23a))
            }
            .positiveText("切换")
            .apply {
                negativeColor(ContextCompat.getColor(context, R.color.color_88))
            }
            .negativeText("取消")
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    signTokenPark(parkId)
                }

            })
            .show()
    }

    private fun signTokenPark(parkId: String?){
        val params = SignTokenParkParams().apply {
            userName = SpUtils.getString("sp_user_account")
            this.parkId = parkId
            userId = SpUtils.getString("sp_user_id")
            imei = AppUtils.getAndroidID(this@ParkListActivity)
            // push token and device type depend on the phone's ROM
            when {
                // The checks run in order and the first match wins. EMUI sends the HMS token, and
                // every other case sends sp_push_token. For example, a MIUI phone sends
                // sp_push_token with deviceType "9", and an unmatched ROM gets "7".
                RomUtil.isEmui() -> {
                    pushToken = SpUtils.getString("sp_hms_token")
                    deviceType = "8"
                }
                RomUtil.isMiui() -> {
                    pushToken = SpUtils.getString("sp_push_token")
                    deviceType = "9"
                }
                RomUtil.isOppo() -> {
                    pushToken = SpUtils.getString("sp_push_token")
                    deviceType = "10"
                }
                else ->{
                    pushToken = SpUtils.getString("sp_push_token")
                    deviceType = "7"
                }
            }
            // The imei field above holds the Android ID, while signRecordId is filled from
            // getImei.
            signRecordId = AppUtils.getImei(this@ParkListActivity)//imei
        }
        UserService.signTokenPark(params)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SignTokenParkEntity>() {
                override fun showProgressDialog() = this@ParkListActivity
                override fun onSucceed(t: SignTokenParkEntity?) {
                    t?.run {
                        // The stored id comes from the server response rather than from the tapped
                        // item. Later taps are compared against it.
                        SpUtils.put("sp_park_id", this.parkId)
                        SpUtils.put("sp_online_flag", onlineFlag)
                        // Only the non-main path opens MainActivity and sets RESULT_OK. The
                        // main-entry path finishes without a result, so its caller sees
                        // RESULT_CANCELED. If the response is null, the screen stays open.
                        if (!isMainEntry){
                            startActivity(Intent(this@ParkListActivity, MainActivity::class.java))
                            setResult(Activity.RESULT_OK)
                        }
                        finish()
                    }

                }
            })
    }
}
