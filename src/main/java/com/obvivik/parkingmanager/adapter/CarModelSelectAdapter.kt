/*
 * Shows car models as a single-choice list: convert writes each name and colours it color_40 when
 * its CarModelID equals selectId and color_30 otherwise.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R
import com.obvivik.parkingmanager.entity.CarModelSelectEntity

class CarModelSelectAdapter(data: MutableList<CarModelSelectEntity>?)
    : BaseQuickAdapter<CarModelSelectEntity, BaseViewHolder>(R.layout.item_car_model_select, data), LoadMoreModule {

    /**
     * Setting this does not redraw anything by itself; rows pick up the new colour only when they
     * are bound again.
     */
    var selectId: String? = null

    override fun convert(helper: BaseViewHolder, item: CarModelSelectEntity) {
        // Hides the divider only on the last data row, e.g. with 5 items the row at position 4.
        helper.setGone(R.id.view_one, helper.layoutPosition == data.size - 1)
        val textView = helper.getView<TextView>(R.id.tv_name)
        textView.text = item.CarModelName
        // Kotlin == treats two nulls as equal, so with selectId unset a model whose CarModelID is
        // null is also highlighted.
        if (selectId == item.CarModelID) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_40))
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_30))
        }
    }
}
