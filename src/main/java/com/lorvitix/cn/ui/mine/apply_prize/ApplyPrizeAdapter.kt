/*
 * Binds each prize to a list row, showing its first image, its name, its introduction, and a
 * marker that appears only when the prize is out of stock.
 */
package com.lorvitix.cn.ui.mine.apply_prize

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.integral.PrizeListBean
import com.lorvitix.cn.utils.extension.loadImage

class ApplyPrizeAdapter: BaseQuickAdapter<PrizeListBean, BaseViewHolder>(R.layout.apply_prize_recycler_view_item) {
    override fun convert(holder: BaseViewHolder, item: PrizeListBean) {
        holder.apply {
            getView<ImageView>(R.id.prizeImage).apply {
                val prizeImgList = item.prizeImgList
                // Only the first image is loaded, and a null or empty list starts no load.
                if (!prizeImgList.isNullOrEmpty()) {
                    loadImage(url = prizeImgList[0], placeholder = R.mipmap.apply_prize_list_placeholder)
                }
            }
            // The shortage marker is hidden when totalInventory is above zero, and shown when it
            // is zero or negative.
            setText(R.id.prizeCarOption2, item.prizeName)
                .setText(R.id.prizeSubtitle, item.introduction)
                .setGone(R.id.saInventoryShortage, item.totalInventory > 0)
        }
    }
}
