/*
 * Quick adapter that binds each floating bubble's name and image into home_bubble_item_layout.
 */
package com.lorvitix.cn.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.home.HomeFloatBubbleBean
import com.lorvitix.cn.utils.extension.loadImage

/**
 * 首页气泡：图片和名称
 */
class HomeBubbleAdapter : BaseQuickAdapter<HomeFloatBubbleBean, BaseViewHolder>(R.layout.home_bubble_item_layout) {

    /**
     * Image loading goes through the shared loadImage extension using the bubble's URL.
     */
    override fun convert(holder: BaseViewHolder, item: HomeFloatBubbleBean) {
        holder.setText(R.id.bubbleName, item.name)
        holder.getView<ImageView>(R.id.bubbleImage).loadImage(url = item.bubbleImg)
    }
}
