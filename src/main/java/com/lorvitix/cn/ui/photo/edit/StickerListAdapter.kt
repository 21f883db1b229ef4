/*
 * Shows each sticker resource ID as the image of its list row.
 */
package com.lorvitix.cn.ui.photo.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R

class StickerListAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.sticker_item_layout) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.stickerImage, item)
    }
}
