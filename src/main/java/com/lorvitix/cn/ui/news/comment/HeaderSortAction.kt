package com.lorvitix.cn.ui.news.comment

import android.view.View
import android.widget.TextView
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getString

/**
 * Switches the comment list between hot (sort 1, the list's default) and latest (sort 2), and
 * reloads it from page 1. The sort view is selected while the list is sorted by latest.
 */
class HeaderSortAction(private val activity: CommentListActivity, private val sortView: TextView) :
    (View) -> Unit {
    override fun invoke(view: View) {
        sortView.isSelected = !sortView.isSelected
        // 选中：按最新排序；未选中：按热度排序
        sortView.text = getString(if (sortView.isSelected) R.string.comment_list_sort_last else R.string.comment_list_sort_hot)
        activity.viewModel?.requestCommentList(
            activity.newsDetailBean.id.toString(),
            if (sortView.isSelected) 2 else 1,
            true
        )
    }
}
