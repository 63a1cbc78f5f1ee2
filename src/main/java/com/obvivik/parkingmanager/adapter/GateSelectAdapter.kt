/*
 * Shows gates as a single-choice list in the car model picker's row layout, highlighting in
 * color_40 the row whose gateid equals selectId.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.GateSelectEntity

class GateSelectAdapter(data: MutableList<GateSelectEntity>?)
    : BaseQuickAdapter<GateSelectEntity, BaseViewHolder>(R.layout.item_car_model_select, data), LoadMoreModule {

    /**
     * Changing this does not redraw rows; a row shows the new colour only when it is bound again.
     */
    var selectId: String? = null

    override fun convert(helper: BaseViewHolder, item: GateSelectEntity) {
        // Hides the divider only on the last data row.
        helper.setGone(R.id.view_one, helper.layoutPosition == data.size - 1)
        val textView = helper.getView<TextView>(R.id.tv_name)
        textView.text = item.gatename
        // When selectId and a gateid are both null, == treats them as equal and that row is
        // highlighted too.
        if (selectId == item.gateid) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_40))
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_30))
        }
    }
}
