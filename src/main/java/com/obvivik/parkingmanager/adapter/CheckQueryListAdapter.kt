/*
 * Lists plate check records, and each row switches between a checked and an unchecked look driven
 * by the string checkFlag.
 */
package com.obvivik.parkingmanager.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CheckQueryListEntity
import com.obvivik.parkingmanager.view.roundview.RoundTextView

class CheckQueryListAdapter(data: MutableList<CheckQueryListEntity>)
    : BaseQuickAdapter<CheckQueryListEntity, BaseViewHolder>(R.layout.item_check_query_list, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CheckQueryListEntity) {
        val checkView = holder.getView<RoundTextView>(R.id.tv_check)
        // Only the string 0 counts as checked, giving that label in color_40; any other value,
        // such as 1 or null, gets the unchecked label in color_67c23a.
        holder.setText(R.id.tv_plate, "车牌号码：${item.PlateNumber}")
            .setText(R.id.tv_state, if (item.checkFlag == "0") "已盘点" else "未盘点")
            .setTextColor(R.id.tv_state, ContextCompat.getColor(context, if (item.checkFlag == "0") R.color.color_40 else R.color.color_67c23a))
            .setText(R.id.tv_in_time, "入场时间：${item.EntranceTime}")
            .setText(R.id.tv_modify_time, "修改时间：${item.LastUpdateTime}")
            .setGone(R.id.ll_check, item.checkFlag == "1")
        // The button text follows the same test, while ll_check is hidden only when checkFlag is
        // exactly 1, so a value such as 2 shows the unchecked look with its button 盘点 still
        // visible.
        checkView.text = if (item.checkFlag == "0") "清除" else "盘点"
    }
}
