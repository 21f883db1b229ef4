/*
 * Opens the activity's options sheet for a tapped row, passing the row's id as both the comment id
 * and the relevance id, together with the adapter's full list.
 */
package com.lorvitix.cn.ui.news.comment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class CommentListAdapterItemClickListener(private val commentListAdapter: CommentListAdapter, private val activity: CommentListActivity) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        activity.showOptionMenuBottomSheetView(commentListAdapter.data[position].id.toString(), commentListAdapter.data[position].id.toString(), commentListAdapter.data)
    }
}
