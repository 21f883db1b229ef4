/*
 * Binds one comment-reply message to a list row, filling in the replier's name, avatar and comment
 * text, the news item's title, summary and cover, the name of the person being replied to, and the
 * comment time. Every field is read through safe calls, so a message missing its comment or news
 * info still binds instead of throwing.
 */
package com.lorvitix.cn.ui.mine.message.comment

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.utils.setImage
import com.lorvitix.cn.utils.extension.getStringTemplate

class CommentMessageAdapter :
    BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.reply_message_item_layout) {

    override fun convert(helper: BaseViewHolder, item: MessageBean) {
        item?.let {
            helper.setText(R.id.replierName, it.commentUserInfo?.nickName)
                .setText(R.id.replyContent, it.commentUserInfo?.commentContent)
                .setText(R.id.newsTitle, it.messageInformationInfo?.title)
                .setText(R.id.newsDesc, it.messageInformationInfo?.introduction)
                .setImage(
                    R.id.replierIcon,
                    it.commentUserInfo?.headImgUrl
                )
                .setImage(
                    R.id.newsImage,
                    it.messageInformationInfo?.coverUrl
                )
                .setText(
                    R.id.targetName,
                    getStringTemplate(
                        R.string.message_target_name,
                        it.commentUserInfo?.byReplyNickName ?: ""
                    )
                )
                .setText(
                    R.id.replyTime,
                    TimeUtils.millis2String(
                        it.commentUserInfo?.commentCreatedAt ?: 0L,
                        "yyyy-MM-dd HH:mm"
                    )
                )
        }
    }

}
