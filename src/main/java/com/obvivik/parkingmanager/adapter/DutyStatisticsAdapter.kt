/*
 * Shows one takings summary per operator, date and park, with five money amounts each formatted
 * through NumberUtils.toStringDecimal.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.DutyStatisticsEntity
import com.obvivik.parkingmanager.utils.NumberUtils

class DutyStatisticsAdapter(data: MutableList<DutyStatisticsEntity>)
    : BaseQuickAdapter<DutyStatisticsEntity, BaseViewHolder>(R.layout.item_duty_statistics, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DutyStatisticsEntity) {
        // Only the park name gets a label prefix; operator, date and amounts are written bare, and
        // every view is set on each bind so recycled rows never keep old values.
        holder.setText(R.id.tv_operator, item.userName)
            .setText(R.id.tv_park_name, "车场：${item.parkName}")
            .setText(R.id.tv_date, item.date)
            .setText(R.id.tv_should_pay, NumberUtils.toStringDecimal(item.shouldPay))
            .setText(R.id.tv_real_pay, NumberUtils.toStringDecimal(item.realPay))
            .setText(R.id.tv_un_pay_amount, NumberUtils.toStringDecimal(item.unPayAmount))
            .setText(R.id.tv_online_pay, NumberUtils.toStringDecimal(item.onlinePay))
            .setText(R.id.tv_cash, NumberUtils.toStringDecimal(item.cashPay))
    }

}
