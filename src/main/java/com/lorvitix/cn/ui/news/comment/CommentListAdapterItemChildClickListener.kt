/*
 * Handles taps on the child views of a comment row. Delete asks for confirmation before requesting
 * removal. The like button toggles between like and cancel-like according to its selected state,
 * guarded by a flag shared with the activity's adapter. Reply opens the activity's reply bar for
 * that comment, and goToChildComment opens CommentDetailActivity. Results come back through the
 * view model's LiveData that CommentListActivity observes.
 */
package com.lorvitix.cn.ui.news.comment

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.utils.extension.putExtras
import kotlin.jvm.internal.Ref

class CommentListAdapterItemChildClickListener(
    private val commentListAdapter: CommentListAdapter,
    private val likeCommentLock: Ref.IntRef,
    private val activity: CommentListActivity,
    // the activity's view model, looked up on every click
    private val viewModel: () -> CommentListViewModel?
) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            /*删除评论*/
            R.id.deleteCommentAction -> {
                activity.showDefaultDialog(activity.getString(R.string.dialog_delete_message_tip)) {
                    viewModel()?.requestDeleteOwnComment(commentListAdapter.data[position].id.toString())
                }
            }
            /*点赞,取消赞*/
            R.id.goodCommentAction -> {
                // A second tap while a like or cancel-like is pending is ignored; each request's
                // callback sets the flag back to 0.
                if (likeCommentLock.element == 1) return
                likeCommentLock.element = 1
                // A selected button is taken as already liked, so the tap cancels the like;
                // otherwise it likes.
                when (view.isSelected) {
                    true -> {
                        viewModel()?.requestCancelLikeThisComment(
                            commentListAdapter.data[position].id.toString()
                        ) {
                            likeCommentLock.element = 0
                        }
                    }
                    false -> {
                        viewModel()?.requestLikeThisComment(
                            commentListAdapter.data[position].id.toString()
                        ) {
                            likeCommentLock.element = 0
                        }
                    }
                }
            }
            /*回复评论*/
            R.id.replyCommentAction -> {
                // The comment's own id is sent as both the comment id and the relevance id; the
                // name is empty when there is no view model or no name is found.
                val commentId = commentListAdapter.data[position].id
                val commentNickName =
                    viewModel()?.getCommentName(commentId, commentListAdapter.data) ?: ""
                activity.showCommentBottomInput(
                    commentId.toString(),
                    commentId.toString(),
                    commentNickName
                )
            }
            /*去回复更多*/
            R.id.goToChildComment -> {
                // CommentDetailActivity gets the comment id and the news id as string extras.
                activity.startActivity(
                    Intent(activity, CommentDetailActivity::class.java)
                        .putExtras(
                            "commentId" to commentListAdapter.data[position].id.toString(),
                            "informationId" to activity.newsDetailBean.id.toString()
                        )
                )
            }
        }
    }

}
