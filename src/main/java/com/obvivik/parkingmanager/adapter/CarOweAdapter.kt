/*
 * Lists unpaid parking records, each row with a check-box image whose state comes from the
 * entity's isChecked flag; convert only reads the flag, so a toggle must be written to the entity
 * and the row bound again to show.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CarOweListEntity

class CarOweAdapter(data: MutableList<CarOweListEntity>)
    : BaseQuickAdapter<CarOweListEntity, BaseViewHolder>(R.layout.item_car_owe, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CarOweListEntity) {
        val view = holder.getView<ImageView>(R.id.iv_select)
        // Ticked rows get the color_40 check-box drawable, all others the gray one.
        view.setImageResource(if (item.isChecked) R.drawable.ic_check_box_40_24dp else R.drawable.ic_check_box_gray_24dp)
        holder.setText(R.id.tv_park_name, "停车场：${item.parkName}")
            .setText(R.id.tv_in_time, "入场时间：${item.inTime ?: ""}")
            .setText(R.id.tv_out_time, "出场时间：${item.outTime ?: ""}")
            .setText(R.id.tv_stop_time, "停车时长：${item.stopInfo}")
            .setText(R.id.tv_owe_amount, "欠费金额：${item.owePay}元")
    }
}
