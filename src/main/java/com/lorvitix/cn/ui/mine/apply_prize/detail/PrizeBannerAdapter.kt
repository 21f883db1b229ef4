/*
 * Feeds the detail page's ViewPager2 banner: each item is an image URL string, loaded into the
 * item layout's bannerImg view.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.loadImage

internal class PrizeBannerAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>
    (layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<ImageView>(R.id.bannerImg).loadImage(
            context, item
        )
    }
}
