/*
 * Shows access records as entry or exit notices, choosing the state label, its colour and which
 * timestamp to show from the record's exit flag, then filling in the park name and plate.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.AccessRecordsEntity

class NotifyAdapter(data: MutableList<AccessRecordsEntity>?) : BaseQuickAdapter<AccessRecordsEntity, BaseViewHolder>(R.layout.item_notify, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: AccessRecordsEntity) {
        val tvState = holder.getView<TextView>(R.id.tv_state)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        // Only the exact string "1" counts as exited, and null or any other value falls to the
        // entry branch. Both branches set the text and the colour, so a recycled row never keeps
        // the previous record's state.
        if (item.isExit == "1") {
            tvState.text = "已出场"
            tvState.setTextColor(ContextCompat.getColor(context, R.color.color_f56c6c))
            tvTime.text = "出场时间：${item.exitTime}"
        } else {
            tvState.text = "入场"
            tvState.setTextColor(ContextCompat.getColor(context, R.color.color_40))
            tvTime.text = "进场时间：${item.entranceTime}"
        }

        holder.setText(R.id.tv_park_name, item.parkName)
            .setText(R.id.tv_plate_number, "车牌：${item.plateNumber}")

    }
}
