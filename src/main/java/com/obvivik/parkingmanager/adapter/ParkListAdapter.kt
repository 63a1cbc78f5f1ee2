/*
 * Lists parks and tags the one whose PKID equals the park id stored under "sp_park_id". That row
 * gets a suffix on its name and is passed to SpanUtil with color_40.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.zhimadi.android.common.util.SpUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.ParkListEntity
import com.obvivik.parkingmanager.utils.SpanUtil

class ParkListAdapter(data: MutableList<ParkListEntity>) : BaseQuickAdapter<ParkListEntity, BaseViewHolder>(R.layout.item_park_list, data), LoadMoreModule {
    /**
     * Read once when the adapter is built, so a later change to the stored id shows only in a
     * newly created adapter.
     */
    private val parkId = SpUtils.getString("sp_park_id")

    override fun convert(holder: BaseViewHolder, item: ParkListEntity) {
        val tvParkName = holder.getView<TextView>(R.id.tv_park_name)
        if (parkId == item.PKID) {
            tvParkName.text = "${item.PKName}（当前车场）"
            SpanUtil.setTextColorSpan(
                tvParkName,
                ContextCompat.getColor(context, R.color.color_40),
                "（"
            )
        } else {
            tvParkName.text = item.PKName
        }

    }
}
