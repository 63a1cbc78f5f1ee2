/*
 * Fills one row of the abnormal-exit list from an AccessRecordsEntity, showing park name, then
 * labelled plate, vehicle class and model, entry and exit gates, area, entry and exit times, and
 * operators.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.AccessRecordsEntity

class AbnormalOutAdapter(data: MutableList<AccessRecordsEntity>)
    : BaseQuickAdapter<AccessRecordsEntity, BaseViewHolder>(R.layout.item_abnormal_out, data), LoadMoreModule {

    /**
     * Exit gate, entry operator, exit time and exit operator show only their label when they are
     * null or empty. The other fields go into their templates as they are, so a null one prints as
     * the text "null".
     */
    override fun convert(holder: BaseViewHolder, item: AccessRecordsEntity) {
        holder.setText(R.id.tv_park_name, item.parkName)
                .setText(R.id.tv_plate, "车牌：${item.plateNumber}")
                .setText(R.id.tv_car_class, "车类：${item.carTypeName}")
                .setText(R.id.tv_car_type, "车型：${item.carModelName}")
                .setText(R.id.tv_enter_passage, "进通道：${item.inGateName}")
                .setText(R.id.tv_exit_passage, "出通道：${if (item.outGateName.isNullOrEmpty()) "" else item.outGateName}")
                .setText(R.id.tv_park_area, "停车区域：${item.areaName}")
                .setText(R.id.tv_in_time, "进场时间：${item.entranceTime}")
                .setText(R.id.tv_in_operator, "进场操作员：${if (item.inOperatorName.isNullOrEmpty()) "" else item.inOperatorName}")
                .setText(R.id.tv_out_time, "出场时间：${if (item.exitTime.isNullOrEmpty()) "" else item.exitTime}")
                .setText(R.id.tv_out_operator, "出场操作员：${if (item.outOperatorName.isNullOrEmpty()) "" else item.outOperatorName}")
    }
}
