/*
 * Binds each NewsDataBean to one row of the news list layout. It loads the cover image, showing a
 * placeholder if the load fails, and fills in the title, the introduction and the issue time.
 */
package com.lorvitix.cn.ui.news.list

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.utils.extension.loadImage

class NewsListAdapter :
    BaseQuickAdapter<NewsDataBean, BaseViewHolder>(R.layout.news_list_item_layout) {

    override fun convert(holder: BaseViewHolder, item: NewsDataBean) {
        holder.getView<ImageView>(R.id.newsListImage).loadImage(
            url = item.coverUrl,
            error = R.mipmap.news_list_placeholder
        )
        holder.setText(R.id.newsListTitle, item.title)
            .setText(R.id.newsListSubTitle, item.introduction)
            .setText(
                R.id.newsListTime,
                TimeUtils.millis2String(item.issueTime, "yyyy-MM-dd HH:mm")
            )
    }
}
