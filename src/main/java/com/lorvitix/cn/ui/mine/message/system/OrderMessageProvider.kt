/*
 * Binds the row the adapter uses for subtype 6: the title, the prize name and image from
 * messagePrizeInfo, the creation time and an unread dot, the same fields as PrizeMessageProvider
 * in a different layout.
 */
package com.lorvitix.cn.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.utils.setImage

class OrderMessageProvider(override val itemViewType: Int, override val layoutId: Int) :
    BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        // A null messagePrizeInfo passes null for both the name and the image.
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.prizeName, data.messagePrizeInfo?.prizeName)
            .setText(R.id.messageTime, TimeUtils.millis2String(data.createdAt, "yyyy-MM-dd HH:mm"))
            .setImage(R.id.prizeImg, data.messagePrizeInfo?.prizeImg)
            .setGone(R.id.newMessageDot, data.ifRead)
    }

}
