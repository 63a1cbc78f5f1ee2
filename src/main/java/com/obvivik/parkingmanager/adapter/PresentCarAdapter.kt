/*
 * Binds cars currently in the park, computing how long each has stayed from its entrance time and
 * showing its berth, car model, operator and payment state. Payment counts as done only when
 * orderStatus is "2". That same test picks color_67c23a over color_f56c6c for the text after the
 * colon.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.PresentCarEntity
import com.obvivik.parkingmanager.utils.SpanUtil
import com.obvivik.parkingmanager.utils.TimeUtil

class PresentCarAdapter(data: MutableList<PresentCarEntity>) : BaseQuickAdapter<PresentCarEntity, BaseViewHolder>(R.layout.item_present_car, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PresentCarEntity) {
        val tvPayState = holder.getView<TextView>(R.id.tv_pay_state)
        val inTimeMillis = TimeUtil.stringToLong(item.EntranceTime, "yyyy-MM-dd HH:mm:ss")
        // Both times are parsed with the same pattern and the millisecond difference is divided by
        // 1000. For example, a car that has been in for 90 minutes passes 5400 seconds to
        // timeConversion.
        val stopTime = TimeUtil.timeConversion(
            (TimeUtil.stringToLong(
                TimeUtil.getTime(),
                "yyyy-MM-dd HH:mm:ss"
            ) - inTimeMillis) / 1000
        )
        holder.setText(R.id.tv_park_name, item.parkName)
            .setText(R.id.tv_plate_number, item.PlateNumber)
            .setGone(R.id.tv_beth, item.berth_id.isNullOrEmpty())
            .setText(R.id.tv_beth, "泊位号：${item.berth_code}")
            .setText(R.id.tv_car_type, "车型：${item.carmodelName}")
            .setText(R.id.tv_stop_time, "停车时长：${stopTime}")
            .setText(R.id.tv_operator, "操作员：${item.operatorName}")
            .setText(R.id.tv_in_time, "进场时间：${item.EntranceTime}")

        tvPayState.text = "支付状态：${if (item.orderStatus == "2") "已" else "未"}付"
        if (item.orderStatus == "2") {
            SpanUtil.setTextColorSpanAfter(
                tvPayState,
                ContextCompat.getColor(context, R.color.color_67c23a),
                "："
            )
        } else {
            SpanUtil.setTextColorSpanAfter(
                tvPayState,
                ContextCompat.getColor(context, R.color.color_f56c6c),
                "："
            )
        }

    }
}
