/*
 * Binds splash pages: each string becomes the page text, and the image is chosen by adapter
 * position. Positions 0 to 3 get splash1 to splash4; any other position, such as 5 or -1 while
 * unbound, gets splash5.
 */
package com.lorvitix.cn.ui.splash

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R

class SplashPagerAdapter(layoutResId: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.splashText, item)
            .setImageResource(
                R.id.splashImage, when (holder.adapterPosition) {
                    0 -> R.mipmap.splash1
                    1 -> R.mipmap.splash2
                    2 -> R.mipmap.splash3
                    3 -> R.mipmap.splash4
                    else -> R.mipmap.splash5
                }
            )
    }
}
