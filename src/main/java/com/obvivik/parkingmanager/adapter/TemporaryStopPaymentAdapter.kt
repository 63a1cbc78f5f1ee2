/*
 * Binds temporary-parking payment records into rows showing the amounts, order number, times, pay
 * method and operator, with the library's load-more paging.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.TemporaryStopPaymentEntity

class TemporaryStopPaymentAdapter(data: MutableList<TemporaryStopPaymentEntity>) : BaseQuickAdapter<TemporaryStopPaymentEntity, BaseViewHolder>(R.layout.item_temporary_stop_payment, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TemporaryStopPaymentEntity) {
        // Every field is written on every bind with no branching, so a recycled row is fully
        // overwritten. The four amount views get the raw values with no prefix, while each other
        // line carries a fixed label before its value.
        holder.setText(R.id.tv_park_name, item.parkName)
            .setText(R.id.tv_plate_number, "车牌：${item.plateNumber}")
            .setText(R.id.tv_total_amount, item.amount)
            .setText(R.id.tv_real_pay, item.payAmount)
            .setText(R.id.tv_un_pay_amount, item.unPayAmount)
            .setText(R.id.tv_diff_amount, item.discountAmount)
            .setText(R.id.tv_order_number, "订单号：${item.orderno}")
            .setText(R.id.tv_pay_time, "支付时间：${item.payTime}")
            .setText(R.id.tv_stop_time, "停车时长：${item.stopTime}")
            .setText(R.id.tv_in_time, "进场时间：${item.entranceTime}")
            .setText(R.id.tv_out_time, "出场时间：${item.exitTime}")
            .setText(R.id.tv_pay_type, "支付方式：${item.payWayName}")
            .setText(R.id.tv_operator, "操作人：${item.operator}")

    }
}
