/*
 * Lists owed-parking records, fills each row from the record's fields, then switches on payState
 * to pick the status label, its colour and the amount wording. A record counts as paid only when
 * payState is "1". The same test hides the pay-time line for unpaid rows and picks between
 * color_30 and color_f56c6c.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.OweRecordsEntity
import com.obvivik.parkingmanager.utils.SpanUtil

class OweRecordsAdapter(data: MutableList<OweRecordsEntity>) : BaseQuickAdapter<OweRecordsEntity, BaseViewHolder>(R.layout.item_owe_records, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: OweRecordsEntity) {
        val tvPayState = holder.getView<TextView>(R.id.tv_pay_state)
        val tvOwePrice = holder.getView<TextView>(R.id.tv_owe_amount)
        holder.setText(R.id.tv_park_name, item.parkName)
            .setText(R.id.tv_plate_number, "车牌：${item.plateNumber}")
            .setText(R.id.tv_stop_time, "停车时长：${item.stopTime}")
            .setText(R.id.tv_pay_time, "支付时间：${item.payTime}")
            .setGone(R.id.tv_pay_time, item.payState != "1")
            .setText(R.id.tv_in_time, "进场时间：${item.inTime}")
            .setText(R.id.tv_out_time, "出场时间：${item.outTime}")

        if (item.payState == "1") {
            tvPayState.text = "已支付"
            tvPayState.setTextColor(ContextCompat.getColor(context, R.color.color_30))
            tvOwePrice.text = "支付金额：¥${item.ownpay}"
            // The amount text is assigned first so that SpanUtil receives the finished string
            // containing the "¥" marker. The unpaid branch repeats this with its own colour.
            SpanUtil.setTextColorSpan(
                tvOwePrice,
                ContextCompat.getColor(context, R.color.color_30),
                "¥"
            )
        } else {
            tvPayState.text = "未支付"
            tvPayState.setTextColor(ContextCompat.getColor(context, R.color.color_f56c6c))
            tvOwePrice.text = "欠费金额：¥${item.ownpay}"
            SpanUtil.setTextColorSpan(
                tvOwePrice,
                ContextCompat.getColor(context, R.color.color_f56c6c),
                "¥"
            )
        }

    }
}
