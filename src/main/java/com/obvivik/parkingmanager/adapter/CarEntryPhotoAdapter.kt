/*
 * Shows a list of photos: each string item is given to ImageLoader as the image source and loaded
 * into the row's image view.
 */
package com.obvivik.parkingmanager.adapter

import android.widget.ImageView

import cn.zhimadi.android.common.util.image.ImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.parkingmanager.R

/**
 * The data may be null, since it is passed straight to the base adapter's constructor, which
 * accepts a nullable list.
 */
class CarEntryPhotoAdapter(data: MutableList<String>?)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car_entry_photo, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The item string itself is the load source, and each bind loads into the image view of
        // the holder being bound.
        ImageLoader.getInstance().load(item).into(holder.getView<ImageView>(R.id.iv_img))
    }
}
