/*
 * Fills each row of a comment list from a CommentBean, joining the names of the people who replied
 * into one line and showing the reply count. Every visibility toggle is set from the bean on each
 * bind, so a recycled row never keeps the previous comment's delete button or reply block.
 */
package com.lorvitix.cn.ui.news.comment

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage

class CommentListAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.excellent_comment_item_layout) {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // Names are joined with 、 in list order, for example [A, B, C] gives "A、B、C"; a null or
        // empty list leaves the string empty.
        var childCommentName = ""
        // 显示回复评论的人名
        item.replyUserName?.indices?.forEach {
            if (it == 0) {
                childCommentName += item.replyUserName!![0]
            } else {
                childCommentName += "、${item.replyUserName!![it]}"
            }
        }

        // The child block hides when replyNum is 0 or absent. The name label hides when exactly one
        // name is listed.
        holder
            .setGone(R.id.deleteCommentAction, !item.ifOwn)
            .setGone(R.id.childCommentLayout, (item.replyNum == null || item.replyNum == 0))
            .setGone(R.id.child_comment_name_label, (item.replyUserName?.size == 1))
            .setText(R.id.excellentCommentName, item.nickName)
            .setText(R.id.excellentCommentTime, TimeUtils.millis2String(item.createdAt))
            .setText(R.id.goodCommentNumber, item.like.toString())
            .setText(R.id.excellentCommentContent, item.content)
            .setText(R.id.childCommentName, childCommentName)
            .setText(R.id.goToChildComment, getStringTemplate(R.string.news_detail_comment_child_number, item.replyNum.toString()))

        // The icon's selected state carries whether the user has already liked this comment.
        holder.getView<ImageView>(R.id.goodCommentAction).isSelected = item.ifLike
        holder.getView<ImageView>(R.id.excellentCommentIcon).loadImage(url = item.headImgUrl, placeholder = R.mipmap.default_avatar)
    }
}
