/*
 * Fills each tile of a management menu: the tile's label comes from the entity's name, and that
 * same name picks a mipmap icon that ImageLoader loads into the tile's image view. The label text
 * is the only key for the icon, so renaming a menu entry without changing its when branch leaves
 * the tile without its icon.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.ImageView

import cn.zhimadi.android.common.util.image.ImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.ManageEntity

class ManageAdapter(data: MutableList<ManageEntity>) : BaseQuickAdapter<ManageEntity, BaseViewHolder>(R.layout.item_manager, data) {

    override fun convert(holder: BaseViewHolder, item: ManageEntity) {
        holder.setText(R.id.tv_name, item.name)
        holder.getView<ImageView>(R.id.iv_img).let {
            // Matching is by exact string, and a name with no branch yields null instead of a
            // resource id.
            ImageLoader.getInstance().load(
                when (item.name) {
                    "车辆入场" -> R.mipmap.ic_manage_car_entry
                    "车辆出场" -> R.mipmap.ic_manage_car_exit
                    "泊位管理" -> R.mipmap.ic_manage_berth
                    "车辆查询" -> R.mipmap.ic_manage_car_query
                    "欠费查询" -> R.mipmap.ic_manage_owe_query
                    "盘点管理" -> R.mipmap.ic_manage_check
                    "批量免费出场" -> R.mipmap.ic_manage_batch_free_out
                    "批量欠费出场" -> R.mipmap.ic_manage_batch_owe_out
                    "通道管理" -> R.mipmap.ic_manage_channel
                    else -> null
                }
            ).into(it)
        }
    }
}
