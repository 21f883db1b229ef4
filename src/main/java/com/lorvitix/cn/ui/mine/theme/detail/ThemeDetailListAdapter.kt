/*
 * Binds each image string of a theme's demo list to the themeImage view of one carousel item
 * through the setImage holder extension.
 */
package com.lorvitix.cn.ui.mine.theme.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.setImage

class ThemeDetailListAdapter :BaseQuickAdapter<String, BaseViewHolder>(R.layout.theme_download_item_layout) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setImage(R.id.themeImage, item)
    }
}
