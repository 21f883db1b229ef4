/*
 * Binds a comment-type system message row: the message title, the linked article's title,
 * introduction and cover, the creation time, and an unread dot.
 */
package com.lorvitix.cn.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.utils.setImage

class CommentMessageProvider(override val itemViewType: Int, override val layoutId: Int) :
    BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        // A null messageInformationInfo leaves the three article fields null; createdAt is shown
        // as year-month-day hour:minute, and the dot is hidden once ifRead is true.
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.newsTitle, data.messageInformationInfo?.title)
            .setText(R.id.newsContent, data.messageInformationInfo?.introduction)
            .setText(R.id.messageTime, TimeUtils.millis2String(data.createdAt, "yyyy-MM-dd HH:mm"))
            .setImage(R.id.newsImg, data.messageInformationInfo?.coverUrl)
            .setGone(R.id.newMessageDot, data.ifRead)
    }

}
