/*
 * Fills one row of the entry and exit record list from an AccessRecordsEntity. The row has a
 * coloured state badge driven by isExit, followed by labelled fields for park, plate, release
 * type, vehicle class and model, gates, area, stay length, times and operators. Null and empty
 * fields are handled as in AbnormalOutAdapter.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.AccessRecordsEntity

class AccessRecordsAdapter(data: MutableList<AccessRecordsEntity>)
    : BaseQuickAdapter<AccessRecordsEntity, BaseViewHolder>(R.layout.item_access_records, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AccessRecordsEntity) {
        // Only the exact string "1" counts as exited and is shown in color_f56c6c; null or any
        // other value shows as present in color_40. Both branches set the text and the colour, so
        // a recycled row never keeps the previous record's state.
        holder.getView<TextView>(R.id.tv_state).run {
            if (item.isExit == "1"){
                text = "已出场"
                setTextColor(ContextCompat.getColor(this@AccessRecordsAdapter.context,R.color.color_f56c6c))
            }else{
                text = "在场"
                setTextColor(ContextCompat.getColor(this@AccessRecordsAdapter.context,R.color.color_40))
            }
        }
        // The entry operator and the exit-side fields print only their label when null or empty.
        // The rest are inserted unchanged, so a null value among them shows as "null".
        holder.setText(R.id.tv_park_name, item.parkName)
                .setText(R.id.tv_plate, "车牌：${item.plateNumber}")
                .setText(R.id.tv_release_type, "放行类型：${item.releaseTypeName}")
                .setText(R.id.tv_car_class, "车类：${item.carTypeName}")
                .setText(R.id.tv_car_type, "车型：${item.carModelName}")
                .setText(R.id.tv_enter_passage, "进通道：${item.inGateName}")
                .setText(R.id.tv_exit_passage, "出通道：${if (item.outGateName.isNullOrEmpty()) "" else item.outGateName}")
                .setText(R.id.tv_park_area, "停车区域：${item.areaName}")
                .setText(R.id.tv_stop_time, "停车时长：${item.stopTime}")
                .setText(R.id.tv_in_time, "进场时间：${item.entranceTime}")
                .setText(R.id.tv_in_operator, "进场操作员：${if (item.inOperatorName.isNullOrEmpty()) "" else item.inOperatorName}")
                .setText(R.id.tv_out_time, "出场时间：${if (item.exitTime.isNullOrEmpty()) "" else item.exitTime}")
                .setText(R.id.tv_out_operator, "出场操作员：${if (item.outOperatorName.isNullOrEmpty()) "" else item.outOperatorName}")
    }
}
