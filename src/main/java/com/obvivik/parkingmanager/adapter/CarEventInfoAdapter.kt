/*
 * Binds car event records into rows of the item_car_event_info layout for a load-more capable
 * BaseQuickAdapter list, each row showing six labelled text fields from one EventInfoEntity.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.EventInfoEntity

class CarEventInfoAdapter(data: MutableList<EventInfoEntity>?) :
    BaseQuickAdapter<EventInfoEntity, BaseViewHolder>(R.layout.item_car_event_info, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: EventInfoEntity) {
        // A null or empty value is swapped for an empty string so the label shows alone, since a
        // Kotlin string template would otherwise print a null as the text null; e.g. a null
        // plateNumber leaves just the plate label.
        holder.setText(R.id.tv_plate, "车牌：${if (item.plateNumber.isNullOrEmpty()) "" else item.plateNumber}")
                .setText(R.id.tv_park_name, "车场：${if (item.ParkingName.isNullOrEmpty()) "" else item.ParkingName}")
                .setText(R.id.tv_car_type, "车类：${if (item.carModelName.isNullOrEmpty()) "" else item.carModelName}")
                .setText(R.id.tv_type_name, "车型：${if (item.carTypeName.isNullOrEmpty()) "" else item.carTypeName}")
                .setText(R.id.tv_direction, "进出方向：${if (item.iOStateName.isNullOrEmpty()) "" else item.iOStateName}")
                .setText(R.id.tv_time, "接受时间：${if (item.recTime.isNullOrEmpty()) "" else item.recTime}")
    }
}
