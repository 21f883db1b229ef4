/*
 * Binds each reply under a comment: author, text, time, like count, avatar and, when the reply
 * answers another person, that person's nickname.
 */
package com.lorvitix.cn.ui.news.comment.detail

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.ReplyBean
import com.lorvitix.cn.utils.extension.loadImage

class CommentDetailViewAdapter : BaseQuickAdapter<ReplyBean, BaseViewHolder>(R.layout.reply_comment_item_layout) {

    override fun convert(holder: BaseViewHolder, item: ReplyBean) {
        // The reply-to row shows only for a non-empty byReplyNickName, and the delete button only
        // on the user's own replies.
        holder.setText(R.id.replyCommentName, item.nickName)
            .setText(R.id.replyCommentContent, item.content)
            .setText(R.id.replyCommentTime, TimeUtils.millis2String(item.createdAt))
            .setText(R.id.goodCommentNumber, item.like.toString())
            .setText(R.id.replyToCommentName, item.byReplyNickName)
            .setGone(R.id.replyLayout, item.byReplyNickName.isEmpty())
            .setGone(R.id.deleteReplyAction, !item.ifOwn)

        // A selected icon marks a reply the user has liked.
        holder.getView<ImageView>(R.id.goodCommentAction).isSelected = item.ifLike
        val img = holder.getView<ImageView>(R.id.replyCommentIcon)
        // Unlike the comment adapters, this avatar load passes the adapter's context explicitly.
        img.loadImage(url = item.headImgUrl, context = context, placeholder = R.mipmap.default_avatar)
    }
}
