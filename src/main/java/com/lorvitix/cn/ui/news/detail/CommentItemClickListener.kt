/*
 * Tapping anywhere on a comment row opens the activity's option bottom sheet with that comment's
 * id in both id arguments, together with the whole comment list.
 */
package com.lorvitix.cn.ui.news.detail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class CommentItemClickListener(
    private val adapter: NewsDetailCommentAdapter,
    private val owner: CommentAdapterOwner,
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        owner.activity.showOptionBottomSheetView(
            this.adapter.data[position].id.toString(),
            this.adapter.data[position].id.toString(),
            this.adapter.data
        )
    }
}
