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
        val commentReply = item
        // The reply-to row hides when byReplyNickName is empty. The delete action shows only when
        // ifOwn is true.
        holder.setText(R.id.replyCommentName, commentReply.nickName)
            .setText(R.id.replyCommentContent, commentReply.content)
            .setText(R.id.replyCommentTime, TimeUtils.millis2String(commentReply.createdAt))
            .setText(R.id.goodCommentNumber, commentReply.like.toString())
            .setText(R.id.replyToCommentName, commentReply.byReplyNickName)
            .setGone(R.id.replyLayout, commentReply.byReplyNickName.isEmpty())
            .setGone(R.id.deleteReplyAction, !commentReply.ifOwn)

        holder.getView<ImageView>(R.id.goodCommentAction).isSelected = commentReply.ifLike
        val img = holder.getView<ImageView>(R.id.replyCommentIcon)
        img.loadImage(url = commentReply.headImgUrl, context = context, placeholder = R.mipmap.default_avatar)
    }
}
