/*
 * Handles taps on the buttons inside each row of NewsDetailCommentAdapter: like or unlike, reply,
 * delete after a confirmation dialog, and opening the comment detail or full comment list screens.
 * It reaches the activity and the view model through CommentAdapterOwner and reads the view model
 * again on each tap, so when the provider returns null the like and delete requests are skipped.
 * The like lock is an IntRef handed in from outside, so one flag guards all rows.
 */
package com.lorvitix.cn.ui.news.detail

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.news.comment.CommentListActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.utils.extension.putExtras
import kotlin.jvm.internal.Ref

class CommentItemChildClickListener(
    private val adapter: NewsDetailCommentAdapter,
    private val likeCommentLock: Ref.IntRef,
    private val owner: CommentAdapterOwner,
) : OnItemChildClickListener {

    /**
     * The library passes an untyped adapter; the body uses this.adapter for typed access to the
     * rows' CommentBean data.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.goodCommentAction -> {
                // A value of 1 means a like request is in flight, and further taps are dropped
                // until the unLockCall given to the view model sets it back to 0.
                if (likeCommentLock.element == 1) return
                likeCommentLock.element = 1

                // Selected means the comment is already liked, because the adapter sets it from
                // ifLike on bind, so this tap cancels the like.
                if (view.isSelected) {
                    owner.viewModel?.requestCancelLikeThisComment(
                        id = this.adapter.data[position].id.toString(),
                        unLockCall = {
                            likeCommentLock.element = 0
                        }
                    )
                } else {
                    owner.viewModel?.requestLikeThisComment(
                        id = this.adapter.data[position].id.toString(),
                        unLockCall = {
                            likeCommentLock.element = 0
                        }
                    )
                }
            }

            R.id.replyCommentAction -> {
                val commentId = this.adapter.data[position].id
                // The reply target's name falls back to an empty string when the view model or the
                // lookup yields null.
                val sendToName = owner.viewModel
                    ?.getCommentById(commentId, this.adapter.data)
                    ?.nickName ?: ""

                owner.activity.showCommentBottomSheetView(
                    true, commentId.toString(), commentId.toString(), sendToName
                )
            }

            R.id.deleteCommentAction -> {
                owner.activity.let { activity ->
                    activity.showDefaultDialog(
                        activity.getString(R.string.dialog_delete_message_tip),
                        confirmBlock = {
                            owner.viewModel?.requestDeleteOwnComment(this.adapter.data[position].id.toString())
                        })
                }
            }

            // 评论详情
            R.id.goToChildComment -> {
                owner.activity.startActivity(
                    Intent(owner.activity, CommentDetailActivity::class.java).putExtras(
                        "commentId" to this.adapter.data[position].id.toString(),
                        "informationId" to owner.activity.informationId
                    )
                )
            }

            // Position 2 in a list of more than three rows is the button the adapter labels "more
            // excellent" and sends sort 1; position 2 with three or fewer rows, or position 5,
            // sends 2. Requires newsDetailData to be loaded, since !! throws otherwise.
            R.id.moreCommentAction -> {
                owner.activity.startActivity(
                    Intent(owner.activity, CommentListActivity::class.java).putExtras(
                        "newsDetailBean" to owner.activity.newsDetailData!!,
                        "sort" to if (position == 2 && this.adapter.data.size > 3) 1 else 2,
                    )
                )
            }
        }
    }
}
