package com.lorvitix.cn.utils.item_decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * @ClassName GridItemDecoration
 */
class GridItemDecoration(private val dividerWidth: Int = 0,
    private val mSpanCount: Int, private val margin: Int? = null) : RecyclerView.ItemDecoration() {
  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    super.getItemOffsets(outRect, view, parent, state)
    val position = parent.getChildAdapterPosition(view)
    outRect.bottom = dividerWidth
    // Only the first row (position less than mSpanCount) gets top spacing, using margin when
    // given. Later rows rely on the bottom spacing of the row above.
    outRect.top = if (position / mSpanCount == 0) margin ?: dividerWidth else 0
    // Column index comes from position % mSpanCount, so the first and the last column get the outer
    // margin and inner sides get half a divider.
    outRect.left = if (position % mSpanCount == 0) margin ?: dividerWidth else dividerWidth / 2
    outRect.right = if (position % mSpanCount == mSpanCount - 1) margin ?: dividerWidth else dividerWidth / 2
  }
}
