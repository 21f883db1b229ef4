/*
 * Sets up the report sheet for one comment. Confirm closes the sheet and sends three things to the
 * view model: the chosen cause, the comment id and the current news id.
 */
package com.lorvitix.cn.ui.news.comment

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R

/**
 * 举报原因：the cause sent is the label of the checked radio button.
 */
class ReportBottomSheetAction(private val activity: CommentListActivity, private val commentId: String) :
    (BottomSheetDialog, View) -> Unit {
    override fun invoke(bottomSheetDialog: BottomSheetDialog, view: View) {
        val radioGroup = view.findViewById<RadioGroup>(R.id.reportCauseGroup)
        view.findViewById<View>(R.id.confirmBtn).onClick {
            bottomSheetDialog.dismiss()
            // The checked button is looked up when confirm is tapped, not when the sheet opens, so
            // the last choice made is the one sent.
            activity.viewModel?.requestReportComment(
                view.findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text.toString(),
                commentId,
                activity.newsDetailBean.id.toString()
            )
        }
    }
}
