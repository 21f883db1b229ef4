/*
 * Binds news items into cards showing a headline and a cover image, then sizes each card from the
 * screen's aspect ratio. Screens with ratios between 1.7 and 2 get a compact card, and ratios of 2
 * or more get a larger one.
 */
package com.lorvitix.cn.ui.news

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.kotlin.wrapContent
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.screenRatio
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.setBottomMargin
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.extension.setLayoutWidth
import com.lorvitix.cn.utils.extension.setTopMargin

class NewsAdapter : BaseQuickAdapter<NewsDataBean, BaseViewHolder>(R.layout.news_main_list_item) {

    override fun convert(holder: BaseViewHolder, item: NewsDataBean) {
        holder.setText(R.id.newsHeadline, item.title)
        val newsImage = holder.getView<ImageView>(R.id.newsImage)
        val newsHeadLine = holder.getView<TextView>(R.id.newsHeadline)
        newsImage.loadImage(url = item.coverUrl, placeholder = R.mipmap.news_list_placeholder)
        if (screenRatio > 1.7 && screenRatio < 2) {
            holder.itemView.layoutParams.height = wrapContent
            holder.itemView.setLayoutWidth(getDimen(R.dimen.dp_180).toInt())
            (newsImage.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "180:126"
            newsHeadLine.maxLines = 1
            newsHeadLine.textSize = 12f
            newsHeadLine.setTopMargin(getDimen(R.dimen.sp_14).toInt())
            newsHeadLine.setBottomMargin(getDimen(R.dimen.sp_14).toInt())
        } else if (screenRatio >= 2) {
            holder.itemView.setLayoutHeight(getDimen(R.dimen.dp_216).toInt())
            holder.itemView.setLayoutWidth(getDimen(R.dimen.dp_200).toInt())
            (newsImage.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "200:140"
            newsHeadLine.maxLines = 2
            newsHeadLine.textSize = 14f
            newsHeadLine.setTopMargin(getDimen(R.dimen.sp_16).toInt())
            newsHeadLine.setBottomMargin(getDimen(R.dimen.sp_16).toInt())
        }
    }
}
