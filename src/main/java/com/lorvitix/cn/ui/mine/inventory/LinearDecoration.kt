/*
 * Sets RecyclerView item offsets so neighbouring items are separated by dividerWidth, split half
 * per side, with a wider margin on the outer edges of the first and last items. Horizontal lists
 * apply the same rules to left and right.
 */
package com.lorvitix.cn.ui.mine.inventory

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** 线性布局分割线
 *
 * @property dividerWidth Int
 * @property orientation Int
 * @property topMarginWidth Int?
 * @property topMarginNeed Boolean
 * @property bottomMarginNeed Boolean
 * @constructor
 */
class LinearDecoration(
    val dividerWidth: Int,
    val orientation: Int = RecyclerView.VERTICAL,
    val topMarginWidth: Int? = null,
    val topMarginNeed: Boolean = true,
    val bottomMarginNeed: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The default implementation zeroes outRect, so a side not assigned below (the last item's
        // far edge when bottomMarginNeed is false) gets no offset.
        super.getItemOffsets(outRect, view, parent, state)
        // 判断正在展示的View在列表中的第几个位置
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        if (orientation == RecyclerView.VERTICAL) {
            if (topMarginNeed && position == 0) {
                // 第一条数据，距离顶部的距离为topMarginWidth，未设置时为dividerWidth
                outRect.top = topMarginWidth ?: dividerWidth
            } else {
                // Two neighbours each add half: dividerWidth 10 gives 5 + 5 = 10 between items,
                // while an odd 7 gives 3 + 3 = 6 through integer division.
                outRect.top = dividerWidth / 2
            }
            // A single-item list hits both the first-item and last-item branches.
            if (position != itemCount - 1) {
                // 距离底部的距离为分割线宽度的一半
                outRect.bottom = dividerWidth / 2
            } else {
                if (bottomMarginNeed) {
                    // 最后一条数据，底部距离与顶部相同
                    outRect.bottom = topMarginWidth ?: dividerWidth
                }
            }
        } else {
            // Same rules as the vertical branch, with left for top and right for bottom.
            if (topMarginNeed && position == 0) {
                outRect.left = topMarginWidth ?: dividerWidth
            } else {
                outRect.left = dividerWidth / 2
            }
            if (position != itemCount - 1) {
                outRect.right = dividerWidth / 2
            } else {
                if (bottomMarginNeed) {
                    outRect.right = topMarginWidth ?: dividerWidth
                }
            }
        }
    }

}
