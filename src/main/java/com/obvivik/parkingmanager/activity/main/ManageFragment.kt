/*
 * Builds a management screen from two lists: a three-column grid of menu entries, whose set
 * depends on a stored online flag, and a list of recent access records fetched from ReportService.
 * Tapping a grid entry matches on its label text and then either starts another activity or opens
 * a confirmation dialog that calls a ParkService batch-exit endpoint. onInit wires both lists and
 * registers with EventBus, and onLoad fills the record list. Any String event posted on the bus
 * calls onLoad again, and onDestroy unregisters. Park id and user id are read from SpUtils each
 * time a request is made.
 */
package com.obvivik.parkingmanager.activity.main

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zhimadi.android.common.http.flowable.HttpObserver
import cn.zhimadi.android.common.http.flowable.ResponseTransformer
import cn.zhimadi.android.common.ui.fragment.ProgressFragment
import cn.zhimadi.android.common.util.SpUtils
import cn.zhimadi.android.common.util.ToastUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.activity.berth.BerthManagerActivity
import com.obvivik.parkingmanager.activity.manage.CarInfoQueryActivity
import com.obvivik.parkingmanager.activity.manage.CheckManageActivity
import com.obvivik.parkingmanager.activity.manage.NotifyDetailActivity
import com.obvivik.parkingmanager.activity.park.CarEntryActivity
import com.obvivik.parkingmanager.activity.park.CarOutActivity
import com.obvivik.parkingmanager.activity.park.CarOweActivity
import com.obvivik.parkingmanager.activity.park.ChannelListActivity
import com.obvivik.parkingmanager.adapter.ManageAdapter
import com.obvivik.parkingmanager.adapter.NotifyAdapter
import com.obvivik.parkingmanager.entity.AccessRecordsEntity
import com.obvivik.parkingmanager.entity.ListData
import com.obvivik.parkingmanager.entity.ManageEntity
import com.obvivik.parkingmanager.params.AccessRecordsParams
import com.obvivik.parkingmanager.service.ParkService
import com.obvivik.parkingmanager.service.ReportService
import com.obvivik.parkingmanager.utils.TimeUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ManageFragment : ProgressFragment() {
    /**
     * Created empty so it can be attached to the list in onInit before any records arrive; each
     * successful onLoad replaces its contents with setNewData.
     */
    private var notifyAdapter = NotifyAdapter(null)

    override fun onCreateContentResId(): Int {
        return R.layout.fragment_manage
    }

    override fun isLoadComplete(): Boolean {
        return true
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy, so onMessageEvent can be delivered at any point
        // between the two.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rcy_manage).layoutManager = GridLayoutManager(context, 3)
        val list: MutableList<ManageEntity> = ArrayList()
        // The flag is compared only with "10". When it matches, the grid gets the
        // berth-management, batch owe-out and owe-query entries. Otherwise it gets channel
        // management instead. The other five entries appear in both cases, giving eight entries in
        // the first case and six in the second.
        val online_flag = SpUtils.getString("sp_online_flag")
        if (online_flag == "10")
            list.add(ManageEntity("泊位管理"))
        if (online_flag != "10")
            list.add(ManageEntity("通道管理"))
        list.add(ManageEntity("车辆入场"))
        list.add(ManageEntity("车辆出场"))
        list.add(ManageEntity("车辆查询"))
        list.add(ManageEntity("批量免费出场"))
        if (online_flag == "10")
            list.add(ManageEntity("批量欠费出场"))
        list.add(ManageEntity("盘点管理"))
        if (online_flag == "10")
            list.add(ManageEntity("欠费查询"))
        val adapter = ManageAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.rcy_manage).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcy_manage).isNestedScrollingEnabled = false
        // The match is on the exact label string stored in each ManageEntity, so a label changed
        // in the list above must also be changed here, or tapping it does nothing. The entry, exit
        // and owe-query screens receive the stored park id, while the two batch entries only open
        // a confirmation dialog.
        adapter.setOnItemClickListener { adapter, view, position ->
            when ((adapter.getItem(position) as ManageEntity).name) {
                "车辆入场" -> CarEntryActivity.start(activity, 0, SpUtils.getString("sp_park_id"), null, null, null)
                "车辆出场" -> CarOutActivity.start(activity, SpUtils.getString("sp_park_id"))
                "泊位管理" -> BerthManagerActivity.start(context)
                "通道管理" -> ChannelListActivity.start(context)
                "车辆查询" -> CarInfoQueryActivity.start(activity)
                "欠费查询" -> CarOweActivity.start(activity, null, SpUtils.getString("sp_park_id"))
                "盘点管理" -> CheckManageActivity.start(activity)
                "批量免费出场" -> showBatchFreeOutDialog()
                "批量欠费出场" -> showBatchOweOutDialog()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rcy_message).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rcy_message).adapter = notifyAdapter
        requireView().findViewById<RecyclerView>(R.id.rcy_message).isNestedScrollingEnabled = false
        // The cast to AccessRecordsEntity holds because only onLoad supplies this adapter's data;
        // the tapped record is passed whole to NotifyDetailActivity.
        notifyAdapter.setOnItemClickListener { adapter, view, position ->
            val notifyEntity = adapter.getItem(position) as AccessRecordsEntity
            NotifyDetailActivity.start(activity, notifyEntity)
        }
    }

    override fun onLoad() {
        // Asks for page 1 with a page size of Int.MAX_VALUE so the whole window arrives in one
        // response. The window runs from TimeUtil.timeBeforeHour(-60) to the current time from
        // TimeUtil.getTime().
        val params = AccessRecordsParams()
        params.current = 1
        params.size = Int.MAX_VALUE
        params.parkId = SpUtils.getString("sp_park_id")
        params.userId = SpUtils.getString("sp_user_id")
        params.enterStartTime = TimeUtil.timeBeforeHour(-60)
        params.enterEndTime = TimeUtil.getTime()
        ReportService.getInOutRecordsList(params).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<AccessRecordsEntity>>() {
                    override fun onSucceed(t: ListData<AccessRecordsEntity>?) {
                        // A null body or null list leaves the existing rows as they are. At most
                        // 50 records are shown: if 120 come back, subList(0, 50) keeps indices 0
                        // to 49; if 30 come back, all 30 are shown. toMutableList copies into a
                        // new list, so the adapter does not hold a view backed by the response
                        // list.
                        t?.let {
                            if (t.list != null) {
                                if (t.list.size > 50)
                                    notifyAdapter.setNewData(t.list.subList(0, 50).toMutableList())
                                else notifyAdapter.setNewData(t.list.toMutableList())
                            }

                        }
                    }

                })
    }

    //批量免费出场
    private fun showBatchFreeOutDialog() {
        // The batch request is sent only from onPositive. The negative button just closes the
        // dialog, so nothing is sent unless the user confirms.
        MaterialDialog.Builder(requireContext())
                .title("是否确定免费批量出场？")
                .contentColor(ContextCompat.getColor(requireContext(), R.color.color_30))
                .content("批量免费出场，不可恢复")
                .positiveColor(ContextCompat.getColor(requireContext(), R.color.color_67c23a))
                .positiveText("批量出场")
                .negativeColor(ContextCompat.getColor(requireContext(), R.color.color_88))
                .negativeText("取消")
                .onPositive { dialog, which -> setBatchFreeOut() }.show()

    }

    /**
     * Sends the stored park and user ids. Only a success shows a toast, and nothing in this class
     * refreshes the record list afterwards.
     */
    private fun setBatchFreeOut() {
        ParkService.setBatchFreeOut(SpUtils.getString("sp_park_id"), SpUtils.getString("sp_user_id"))
                .compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("批量出场成功！")
                    }
                })
    }

    //批量欠费出场
    private fun showBatchOweOutDialog() {
        // Uses the same layout and colours as showBatchFreeOutDialog, but confirming calls
        // setBatchOweOut. It can only be reached when the online flag is "10", since only then is
        // its grid entry added.
        MaterialDialog.Builder(requireContext())
                .title("是否确定批量欠费出场？")
                .contentColor(ContextCompat.getColor(requireContext(), R.color.color_30))
                .content("批量欠费出场，不可恢复")
                .positiveColor(ContextCompat.getColor(requireContext(), R.color.color_67c23a))
                .positiveText("批量出场")
                .negativeColor(ContextCompat.getColor(requireContext(), R.color.color_88))
                .negativeText("取消")
                .onPositive { dialog, which -> setBatchOweOut() }.show()

    }

    /**
     * Works like setBatchFreeOut but calls ParkService.setBatchOweOut, and shows the same success
     * toast.
     */
    private fun setBatchOweOut() {
        ParkService.setBatchOweOut(SpUtils.getString("sp_park_id"), SpUtils.getString("sp_user_id"))
                .compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("批量出场成功！")
                    }
                })
    }

    /**
     * The event's content is ignored: any String posted to the default EventBus reloads the record
     * list on the main thread, including posts meant for something else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(notifyMsg : String){
        onLoad()
    }

    /**
     * Unregisters after super.onDestroy so the bus no longer holds a reference to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
