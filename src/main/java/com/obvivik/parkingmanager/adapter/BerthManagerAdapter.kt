/*
 * Fills each card of the parking space management list with the space code, the plate, and badges
 * shown or hidden by status strings, with the card background marking active spaces.
 */
package com.obvivik.parkingmanager.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.BerthManagerEntity
import com.obvivik.parkingmanager.view.roundview.RoundRelativeLayout

/**
 *  车位管理
 */
class BerthManagerAdapter(data: MutableList<BerthManagerEntity>)
    : BaseQuickAdapter<BerthManagerEntity, BaseViewHolder>(R.layout.item_berth_manager, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BerthManagerEntity) {
        // The rounded layout's own setter is used below to colour the card background.
        val roundView = holder.getView<RoundRelativeLayout>(R.id.rl_layout)
        // setGone hides a view when its flag is true. With berth_status "1" the flag view is
        // hidden and the car block is shown; with "0" it is the reverse; any other value shows
        // both. The owed badge appears only for OwnFlag "1", and the pay badge only for
        // orderStatus "2".
        holder.setText(R.id.tv_berth_name,item.berth_code)
                .setGone(R.id.tv_berth_flag,item.berth_status == "1")
                .setGone(R.id.rl_car,item.berth_status == "0")
                .setText(R.id.tv_plate,item.platenumber)
                .setGone(R.id.tv_owe_status,item.OwnFlag != "1")
                .setGone(R.id.tv_pay_state,item.orderStatus != "2")
             // Set on every bind, green for active_status "1" and white otherwise, so a recycled
             // card does not keep the previous card's colour.
             roundView.setRvBackgroundColor(ContextCompat.getColor(context,if (item.active_status == "1") R.color.color_00ff00 else R.color.white))

    }

}
