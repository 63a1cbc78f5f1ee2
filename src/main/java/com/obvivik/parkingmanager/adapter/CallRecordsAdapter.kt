/*
 * Fills one row of the channel intercom call list with the gate info, the call time and a state
 * label chosen from dealState.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CallRecordsEntity
import com.obvivik.parkingmanager.view.roundview.RoundTextView

/**
 *  通道对讲
 */
class CallRecordsAdapter(data: MutableList<CallRecordsEntity>)
    : BaseQuickAdapter<CallRecordsEntity, BaseViewHolder>(R.layout.item_call_records, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CallRecordsEntity) {
        // The state label view is fetched once so that the when block below can set its text.
        val stateView = holder.getView<RoundTextView>(R.id.tv_state)
        // Gate info and call time are inserted after their labels unchanged, so a null value shows
        // as "null".
        holder.setText(R.id.tv_gate_info,"通道信息：${item.gateInfo}")
                .setText(R.id.tv_call_time,"呼叫时间：${item.callTime}")
        // "0", "1" and "10" have a label. Any other value clears it, so a recycled view never
        // keeps the previous row's label.
        when(item.dealState){
         "0" ->  stateView.text = "接听"
         "1" ->  stateView.text = "处理中"
         "10" ->  stateView.text = "已完成"
         else ->  stateView.text = ""
        }
    }
}
