/*
 * Binds gate passage records into rows that show plate, times, validity, a note, a photo and three
 * money amounts. Plain text fields are set first, then each amount TextView is filled and coloured
 * through SpanUtil, and last the photo is loaded through ImageLoader.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.zhimadi.android.common.util.image.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.params.ChannelListEntity
import com.obvivik.parkingmanager.utils.NumberUtils
import com.obvivik.parkingmanager.utils.SpanUtil

class ChannelListAdapter(data: MutableList<ChannelListEntity>?)
    : BaseQuickAdapter<ChannelListEntity, BaseViewHolder>(R.layout.item_channel_list, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ChannelListEntity) {
        // The row title joins the area and gate names with no separator.
        holder.setText(R.id.tv_state, "${item.areaName}${item.gateName}")
            .setText(R.id.tv_plate, "车牌号码：${item.plate}")
            .setText(R.id.tv_type_name, "车辆类型：${if (item.carTypeName.isNullOrEmpty()) "" else item.carTypeName}")
            .setText(R.id.tv_in_time, "入场时间：${if (item.inTime.isNullOrEmpty()) "" else item.inTime}")
            .setText(R.id.tv_out_time, "出场时间：${if (item.outTime.isNullOrEmpty()) "" else item.outTime}")
            .setText(R.id.tv_stop_time, "停车时长：${if (item.stopTime.isNullOrEmpty()) "" else item.stopTime}")
            .setText(R.id.tv_validity, "车辆效期：${if (item.time.isNullOrEmpty()) "" else item.time}")
            .setText(R.id.tv_note, "备注：${if (item.info.isNullOrEmpty()) "" else item.info}")
        val ivPhoto = holder.getView<ImageView>(R.id.iv_photo)
        val tvHavePay = holder.getView<TextView>(R.id.tv_have_pay_amount)
        val tvDiscountAmount = holder.getView<TextView>(R.id.tv_discount_amount)
        val tvUnPayAmount = holder.getView<TextView>(R.id.tv_un_pay_amount)
        tvHavePay.text = "已缴：${if (NumberUtils.toDouble(item.havePay) == 0.00) "无" else NumberUtils.toStringDecimal(item.havePay)}"
        tvDiscountAmount.text = "折扣：${if (NumberUtils.toDouble(item.discountAmount) == 0.00) "无" else NumberUtils.toStringDecimal(item.discountAmount)}"
        tvUnPayAmount.text = "应收：${if (NumberUtils.toDouble(item.unpayamount) == 0.00) "无" else NumberUtils.toStringDecimal(item.unpayamount)}"
        // These calls must come after the texts are set, because they take the TextView itself
        // plus the colon that separates label from value; paid and discount use the green colour,
        // the amount due the red one.
        SpanUtil.setTextColorSpanAfter(tvHavePay, ContextCompat.getColor(context, R.color.color_67c23a), "：")
        SpanUtil.setTextColorSpanAfter(tvDiscountAmount, ContextCompat.getColor(context, R.color.color_67c23a), "：")
        SpanUtil.setTextColorSpanAfter(tvUnPayAmount, ContextCompat.getColor(context, R.color.color_f56c6c), "：")
        // The photo for item.image is loaded into ivPhoto on every bind, so a recycled row gets
        // the new picture.
        ImageLoader.getInstance().load(item.image).into(ivPhoto)
    }
}
