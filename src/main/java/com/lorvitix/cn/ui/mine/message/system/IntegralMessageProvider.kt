/*
 * Binds an integral-type system message row with its title, content, formatted creation time and
 * an unread dot; the adapter falls back to this row for any subtype it does not map elsewhere.
 */
package com.lorvitix.cn.ui.mine.message.system

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.message.MessageBean

class IntegralMessageProvider(override val itemViewType: Int, override val layoutId: Int) :
    BaseItemProvider<MessageBean>() {
    override fun convert(holder: BaseViewHolder, data: MessageBean) {
        // setGone hides the unread dot when ifRead is true.
        holder.setText(R.id.messageTitle, data.title)
            .setText(R.id.messageContent, data.content)
            .setText(R.id.messageTime, TimeUtils.millis2String(data.createdAt, "yyyy-MM-dd HH:mm"))
            .setGone(R.id.newMessageDot, data.ifRead)
    }
}
