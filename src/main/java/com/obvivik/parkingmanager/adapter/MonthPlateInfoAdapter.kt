/*
 * Binds monthly-plate records into rows showing each record's plate number, fee type name, car
 * type name and mobile, each after a fixed prefix, with the library's load-more paging.
 */
package com.obvivik.parkingmanager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.MonthPlateInfoEntity

class MonthPlateInfoAdapter(data: MutableList<MonthPlateInfoEntity>?) : BaseQuickAdapter<MonthPlateInfoEntity, BaseViewHolder>(R.layout.item_month_plate_info, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MonthPlateInfoEntity) {
        // Null and empty fields both print as the bare prefix, so a null mobile shows no value
        // instead of the text "null".
        holder.setText(R.id.tv_plate_number, "车牌：${if (item.plateNumber.isNullOrEmpty()) "" else item.plateNumber}")
            .setText(R.id.tv_car_type, "车类：${if (item.feeTypeName.isNullOrEmpty()) "" else item.feeTypeName}")
            .setText(R.id.tv_attribution, "车型：${if (item.carTypeName.isNullOrEmpty()) "" else item.carTypeName}")
            .setText(R.id.tv_phone, "电话：${if (item.mobile.isNullOrEmpty()) "" else item.mobile}")
    }
}
