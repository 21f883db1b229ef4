/*
 * Feeds a paged list of zone items into rows that show each item's prefectureName and
 * prefectureImg, passing a placeholder resource to the image loader. Implementing LoadMoreModule
 * turns on the adapter library's load-more support, so later pages can be appended to this same
 * adapter.
 */
package com.lorvitix.cn.ui.photo.photo_list

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.photo.FigurineZonePageBean
import com.lorvitix.cn.utils.extension.loadImage

class PhotoListAdapter : BaseQuickAdapter<FigurineZonePageBean, BaseViewHolder>(R.layout.photo_list_item_layout),LoadMoreModule  {
    /**
     * 实现该方法以完全自定义视图项
     *
     * @param holder viewHolder。
     * @param item   数据项。
     */
    override fun convert(holder: BaseViewHolder, item: FigurineZonePageBean) {
        holder.setText(R.id.photoName, item.prefectureName)
        holder.getView<ImageView>(R.id.photoImage)
            .loadImage(url = item.prefectureImg, placeholder = R.mipmap.apply_prize_list_placeholder)
    }
}
