/*
 * Wires the three rows of a comment's option sheet each time the sheet's view is handed over,
 * after first hiding any open soft keyboard. Reply opens the bottom input for this comment, using
 * the name the view model finds for commentId in data. View-detail starts CommentDetailActivity
 * with the comment id and the current news id. Report opens the report sheet for the same comment.
 */
package com.lorvitix.cn.ui.news.comment

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.utils.extension.putExtras

/**
 * 评论的操作菜单：回复、查看详情、举报. Each action dismisses the sheet before the next input,
 * screen or sheet opens.
 */
class OptionMenuBottomSheetAction(
    private val activity: CommentListActivity,
    private val commentId: String,
    private val relevanceId: String,
    private val data: MutableList<CommentBean>?
) : (BottomSheetDialog, View) -> Unit {
    override fun invoke(bottomSheetDialog: BottomSheetDialog, view: View) {
        if (KeyboardUtils.isSoftInputVisible(activity)) {
            KeyboardUtils.hideSoftInput(activity)
        }
        view.findViewById<View>(R.id.replyAction).onClick {
            bottomSheetDialog.dismiss()
            // If there is no view model, the input gets an empty name rather than null.
            activity.showCommentBottomInput(
                commentId,
                relevanceId,
                activity.viewModel?.getCommentName(commentId.toLong(), data) ?: ""
            )
        }
        view.findViewById<View>(R.id.viewDetailAction).onClick {
            bottomSheetDialog.dismiss()
            activity.startActivity(
                Intent(activity, CommentDetailActivity::class.java).putExtras("commentId" to commentId, "informationId" to activity.newsDetailBean.id.toString())
            )
        }
        view.findViewById<View>(R.id.reportAction).onClick {
            bottomSheetDialog.dismiss()
            activity.showReportBottomSheet(commentId)
        }
    }
}
