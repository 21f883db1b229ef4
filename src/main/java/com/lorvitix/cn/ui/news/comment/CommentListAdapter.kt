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
        val random = item
        // Names are joined with "、", so ["A", "B", "C"] becomes "A、B、C". A null list leaves the
        // string empty.
        var childCommentName = ""
        // 显示回复评论的人名
        random.replyUserName?.indices?.forEach {
            if (it == 0) {
                childCommentName += random.replyUserName!![0]
            } else {
                childCommentName += "、${random.replyUserName!![it]}"
            }
        }

        // The child block hides when replyNum is 0 or absent. The name label hides when exactly one
        // name is listed.
        holder
            .setGone(R.id.deleteCommentAction, !random.ifOwn)
            .setGone(R.id.childCommentLayout, (random.replyNum == null || random.replyNum == 0))
            .setGone(R.id.child_comment_name_label, (random.replyUserName?.size == 1))
            .setText(R.id.excellentCommentName, random.nickName)
            .setText(R.id.excellentCommentTime, TimeUtils.millis2String(random.createdAt))
            .setText(R.id.goodCommentNumber, random.like.toString())
            .setText(R.id.excellentCommentContent, random.content)
            .setText(R.id.childCommentName, childCommentName)
            .setText(R.id.goToChildComment, getStringTemplate(R.string.news_detail_comment_child_number, random.replyNum.toString()))

        holder.getView<ImageView>(R.id.goodCommentAction).isSelected = random.ifLike
        holder.getView<ImageView>(R.id.excellentCommentIcon).loadImage(url = random.headImgUrl, placeholder = R.mipmap.default_avatar)
    }
}
