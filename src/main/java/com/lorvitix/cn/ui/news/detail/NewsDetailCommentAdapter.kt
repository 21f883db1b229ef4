/*
 * Binds the comment rows on the news detail screen and uses each row's position to add section
 * headers and "more" buttons. When there are more than three rows, the list is split into an
 * excellent group and a latest group. Row content is filled the same way as on the comment list
 * screen, and CommentItemChildClickListener handles the buttons.
 */
package com.lorvitix.cn.ui.news.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage

class NewsDetailCommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.excellent_comment_item_layout) {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // Reply author names are joined with 、, for example [A, B] gives "A、B"; a null list leaves
        // the string empty.
        var childCommentName = ""
        // 显示回复评论的人名
        item.replyUserName?.indices?.forEach {
            if (it == 0) {
                childCommentName += item.replyUserName!![0]
            } else {
                childCommentName += "、${item.replyUserName!![it]}"
            }
        }

        // The name label is hidden when exactly one replier is listed, and the reply block is
        // hidden when replyNum is null or 0.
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

        holder.getView<ImageView>(R.id.goodCommentAction).isSelected = item.ifLike
        holder.getView<ImageView>(R.id.excellentCommentIcon).loadImage(url = item.headImgUrl, placeholder = R.mipmap.default_avatar)

        // With six rows, headers appear at 0 (excellent) and 3 (latest), more buttons appear at 2
        // and 5, and rows 1 and 4 fall to else. With three or fewer rows, only position 0 gets a
        // header, labelled latest, and position 2, if it exists, gets a more-latest button.
        when (holder.adapterPosition) {
            0 -> {
                // Both branches show the header and hide the button; only the header text depends
                // on the row count.
                if (data.size > 3) {
                    holder.setGone(R.id.lastCommentLabel, false)
                        .setGone(R.id.moreCommentAction, true)
                    holder.getView<View>(R.id.lastCommentLabel).findViewById<TextView>(R.id.commentTypeLabel).text = getString(R.string.news_detail_excellent_comment)
                } else {
                    holder.setGone(R.id.lastCommentLabel, false)
                        .setGone(R.id.moreCommentAction, true)
                    holder.getView<View>(R.id.lastCommentLabel).findViewById<TextView>(R.id.commentTypeLabel).text = getString(R.string.news_detail_last_comment)
                }
            }

            2 -> {
                if (data.size > 3) {
                    holder.setText(R.id.moreCommentAction, getString(R.string.news_detail_more_excellent_comment))
                        .setGone(R.id.moreCommentAction, false)
                        .setGone(R.id.lastCommentLabel, true)
                } else {
                    holder.setText(R.id.moreCommentAction, getString(R.string.news_detail_more_last_comment))
                        .setGone(R.id.moreCommentAction, false)
                        .setGone(R.id.lastCommentLabel, true)
                }
            }

            // Position 5 closes the latest group, so its button always reads more latest.
            5 -> {
                holder.setText(R.id.moreCommentAction, getString(R.string.news_detail_more_last_comment))
                    .setGone(R.id.moreCommentAction, false)
                    .setGone(R.id.lastCommentLabel, true)
            }

            // Position 3 exists only with four or more rows, so it always starts the latest group.
            3 -> {
                holder.setGone(R.id.lastCommentLabel, false).setGone(R.id.moreCommentAction, true)
                holder.getView<View>(R.id.lastCommentLabel).findViewById<TextView>(R.id.commentTypeLabel).text = getString(R.string.news_detail_last_comment)
            }

            else -> holder.setGone(R.id.lastCommentLabel, true)
                .setGone(R.id.moreCommentAction, true)
        }
    }
}
