package com.lorvitix.cn.ui.news.detail

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.news.comment.CommentListActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.utils.extension.putExtras

fun NewsDetailExcellentCommentActivity.initCommentList() {
    commentAdapter =
        NewsDetailCommentAdapter().apply {
            // A top-level comment is both the reply target and the relevance id, so the same id is
            // passed twice.
            setOnItemClickListener { _, _, position ->
                showOptionBottomSheetView(
                    commentAdapter.data[position].id.toString(),
                    commentAdapter.data[position].id.toString(),
                    commentAdapter.data
                )
            }
            // One flag serves the whole list, so a like tap on any row is ignored while a like or
            // unlike request from any row is still pending; the request callback clears it.
            var likeCommentLock = false
            // Only these view ids reach the child click listener below, so a new action button
            // must be added here as well as to the when.
            addChildClickViewIds(
                R.id.goToChildComment,
                R.id.goodCommentAction,
                R.id.deleteCommentAction,
                R.id.replyCommentAction,
                R.id.moreCommentAction
            )
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.goToChildComment -> {
                        startActivity(
                            Intent(
                                this@initCommentList,
                                CommentDetailActivity::class.java
                            ).putExtras(
                                "commentId" to commentAdapter.data[position].id.toString()
                            )
                        )
                    }
                    R.id.goodCommentAction -> {
                        if (likeCommentLock) {
                            return@setOnItemChildClickListener
                        }
                        likeCommentLock = true
                        // The button's selected state picks the request: selected sends an unlike,
                        // unselected sends a like.
                        if (view.isSelected) {
                            viewModel?.requestCancelLikeThisComment(
                                commentAdapter.data[position].id.toString()
                            ) {
                                likeCommentLock = false
                            }
                        } else {
                            viewModel?.requestLikeThisComment(
                                commentAdapter.data[position].id.toString()
                            ) {
                                likeCommentLock = false
                            }
                        }
                    }
                    R.id.deleteCommentAction -> {
                        showDefaultDialog(getString(R.string.dialog_delete_message_tip)) {
                            viewModel?.requestDeleteOwnComment(
                                commentAdapter.data[position].id.toString()
                            )
                        }
                    }
                    R.id.replyCommentAction -> {
                        val commentId = commentAdapter.data[position].id
                        // The reply sheet gets an empty name when the id is not found in the
                        // current list.
                        val commentName = viewModel?.getCommentById(commentId, commentAdapter.data)?.nickName ?: ""
                        showCommentBottomSheetView(
                            true,
                            commentId.toString(),
                            commentId.toString(),
                            commentName
                        )
                    }
                    R.id.moreCommentAction -> {
                        startActivity(
                            Intent(this@initCommentList, CommentListActivity::class.java).putExtras(
                                "newsDetailBean" to newsDetailData!!,
                                "sort" to if (position == 2) 1 else 2
                            )
                        )
                    }
                }
            }
        }
    findViewById<RecyclerView>(R.id.commentList).adapter = commentAdapter
}

fun NewsDetailExcellentCommentActivity.showOptionBottomSheetView(
    commentId: String,
    relevanceId: String,
    data: List<CommentBean>
) {
    showBottomSheetDialog(R.layout.bottom_sheet_option) { bottomSheetDialog, view ->
        if (KeyboardUtils.isSoftInputVisible(this@showOptionBottomSheetView)) {
            KeyboardUtils.hideSoftInput(this@showOptionBottomSheetView)
        }
        view.findViewById<Button>(R.id.replyAction).onClick {
            // This sheet is dismissed before the next sheet or screen opens, so only one sheet is
            // shown at a time.
            bottomSheetDialog.dismiss()
            showCommentBottomSheetView(
                true,
                commentId,
                relevanceId,
                viewModel!!.getCommentById(commentId.toLong(), data)?.nickName ?: ""
            )
        }
        view.findViewById<Button>(R.id.viewDetailAction).onClick {
            bottomSheetDialog.dismiss()
            startActivity(
                Intent(
                    this@showOptionBottomSheetView,
                    CommentDetailActivity::class.java
                ).putExtras("commentId" to commentId)
            )
        }
        view.findViewById<Button>(R.id.reportAction).onClick {
            bottomSheetDialog.dismiss()
            showReportBottomSheet(commentId)
        }
    }
}

fun NewsDetailExcellentCommentActivity.showReportBottomSheet(commentId: String) {
    showBottomSheetDialog(R.layout.bottom_sheet_report_reason) { bottomSheetDialog, view ->
        val radioGroup = view.findViewById<RadioGroup>(R.id.reportCauseGroup)
        view.findViewById<View>(R.id.confirmBtn).onClick {
            bottomSheetDialog.dismiss()
            // The report reason sent is the label text of the checked radio button.
            viewModel?.requestReportComment(
                view.findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text.toString(),
                commentId,
                informationId
            )
        }
    }
}
