/*
 * Renders one daily summary per park in each row. The three money totals go through
 * NumberUtils.toStringDecimal and are written without a label, while the ten counters are shown
 * behind their labels exactly as the entity holds them.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.DayStatisticsEntity
import com.obvivik.parkingmanager.utils.NumberUtils

class DayStatisticsAdapter(data: MutableList<DayStatisticsEntity>)
    : BaseQuickAdapter<DayStatisticsEntity, BaseViewHolder>(R.layout.item_day_statistics, data), LoadMoreModule {

    /**
     * All fifteen views are set in one chain on every bind, so a recycled holder never keeps a
     * value from an earlier row.
     */
    override fun convert(holder: BaseViewHolder, item: DayStatisticsEntity) {
        holder.setText(R.id.tv_park_name, item.parkName)
            .setText(R.id.tv_date, item.staticDate)
            .setText(R.id.tv_should_pay, NumberUtils.toStringDecimal(item.shouldPay))
            .setText(R.id.tv_real_pay, NumberUtils.toStringDecimal(item.realPay))
            .setText(R.id.tv_un_pay_amount, NumberUtils.toStringDecimal(item.unPayAmount))
            .setText(R.id.tv_in_number, "进场数：${item.inCount}")
            .setText(R.id.tv_out_number, "出场数：${item.outCount}")
            .setText(R.id.tv_normal_out_number, "正常放行次数：${item.normalReleaseCount}")
            .setText(R.id.tv_charge_out_number, "收费放行次数：${item.feeReleaseCount}")
            .setText(R.id.tv_free_out_number, "免费放行次数：${item.freeReleaseCount}")
            .setText(R.id.tv_abnormal_out_number, "异常放行次数：${item.errorReleaseCount}")
            .setText(R.id.tv_offline_monthly_card_renew_number, "线下月卡续费次数：${item.monthRenewalCount}")
            .setText(R.id.tv_online_monthly_card_renew_number, "线上月卡续费次数：${item.monthOnlineRenewalCount}")
            .setText(R.id.tv_online_deposit_card_recharge_number, "线上储蓄卡充值次数：${item.cardCarRechargeOnlineCount}")
            .setText(R.id.tv_offline_deposit_card_recharge_number, "线下储蓄卡充值次数：${item.cardCarRechargeCount}")
    }

}
