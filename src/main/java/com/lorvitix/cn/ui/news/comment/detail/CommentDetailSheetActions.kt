package com.lorvitix.cn.ui.news.comment.detail

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.ReplyBean
import kotlin.jvm.internal.Ref

/**
 * 回复的操作菜单：回复这条回复、举报. A reply has no detail screen of its own, and one's own
 * reply is not reported.
 * @param commentId 父级评论id
 * @param relevance 当前操作的回复
 */
fun optionBottomSheetAction(
    activity: CommentDetailActivity,
    commentId: String,
    relevance: ReplyBean,
    ifOwn: Boolean
): (BottomSheetDialog, View) -> Unit = { bottomSheetDialog, view ->
    view.findViewById<View>(R.id.viewDetailAction).visibility = View.GONE
    if (ifOwn) {
        view.findViewById<View>(R.id.reportAction).visibility = View.GONE
    }
    view.findViewById<View>(R.id.replyAction).onClick {
        bottomSheetDialog.dismiss()
        activity.showCommentBottomInput(commentId, relevance.id.toString(), relevance.nickName)
    }
    view.findViewById<View>(R.id.reportAction).onClick {
        bottomSheetDialog.dismiss()
        activity.showReportBottomSheet(relevance.id.toString())
    }
}

/**
 * 举报原因：the cause sent is the label of the checked radio button.
 */
fun reportBottomSheetAction(activity: CommentDetailActivity, id: String): (BottomSheetDialog, View) -> Unit =
    { bottomSheetDialog, view ->
        val radioGroup = view.findViewById<RadioGroup>(R.id.reportCauseGroup)
        view.findViewById<View>(R.id.confirmBtn).onClick {
            bottomSheetDialog.dismiss()
            activity.viewModel?.requestReportComment(
                view.findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text.toString(),
                id,
                activity.informationId
            )
        }
    }

/**
 * 头部评论的点赞/取消点赞. The lock is 1 while the request is in flight, so repeat taps are
 * dropped until the request's callback resets it to 0.
 */
fun commentInfoLikeAction(activity: CommentDetailActivity, likeCommentLock: Ref.IntRef, view: View) {
    if (likeCommentLock.element == 1) return
    likeCommentLock.element = 1
    // The icon's selected state mirrors ifLike, so a selected icon means the tap cancels the like.
    if (view.isSelected) {
        activity.viewModel?.requestCancelLikeThisComment(activity.commentId!!) {
            likeCommentLock.element = 0
        }
    } else {
        activity.viewModel?.requestLikeThisComment(activity.commentId!!) {
            likeCommentLock.element = 0
        }
    }
}
