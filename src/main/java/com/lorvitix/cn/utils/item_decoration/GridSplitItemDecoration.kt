/*
 * Spaces the items of a grid RecyclerView by sorting each position into one of nine Direction
 * cells (corners, edges or interior) and giving outer sides a margin and inner sides half the
 * split. getItemOffsets takes the adapter position and item count from the parent and copies the
 * Rect built by getItemOffset into outRect. Two neighbours each add half a split, so together they
 * leave about one splitWidth or splitHeight. A null margin falls back to the full split.
 */
package com.lorvitix.cn.utils.item_decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorvitix.cn.utils.log.XLog

/**
 * @ClassName GridSplitItemDecoration
 */
class GridSplitItemDecoration(private val splitWidth: Int = 0,
    private val splitHeight: Int = 0, private val spanCount: Int, private val marginTop: Int? = null,
    private val marginBottom: Int? = null, private val marginLeft: Int? = null,
    private val marginRight: Int? = null) : RecyclerView.ItemDecoration() {
  /**
   * spanCount is used as a divisor here, so it must not be zero; position and itemCount are
   * adapter values.
   */
  fun getItemOffset(position: Int, itemCount: Int): Rect {
    val currentPositionLocation = when {
      // With spanCount 1 every position matches here, so RIGHT and its corners are never chosen;
      // the right edge is set after the when.
      position % spanCount == 0 -> {
        when {
            position == 0 -> Direction.TOP_LEFT
            // The last row is found by row index: with spanCount 3 and itemCount 7 the last row is
            // (7 - 1) / 3 = 2, so position 6 is BOTTOM_LEFT and position 3 is LEFT.
            position / spanCount == (itemCount - 1) / spanCount -> Direction.BOTTOM_LEFT
            else -> Direction.LEFT
          }
      }

      position % spanCount + 1 == spanCount -> {
        when (position) {
            spanCount - 1 -> Direction.TOP_RIGHT
            // Only the final item gets BOTTOM_RIGHT here: with spanCount 3 and itemCount 7,
            // position 5 matches neither 2 nor 6 and so is RIGHT.
            itemCount - 1 -> Direction.BOTTOM_RIGHT
            else -> Direction.RIGHT
          }
      }

      position / spanCount == 0 -> Direction.TOP
      // Only inner columns outside row 0 reach this check; with spanCount 3 and itemCount 8,
      // position 7 gives 8 - 7 = 1 < 3, so it is BOTTOM.
      itemCount - position < spanCount -> Direction.BOTTOM
      else -> Direction.NONE
    }
    val rect = Rect()
    // Inner sides use integer halves, so with splitWidth 9 each inner side is 4 and two neighbours
    // leave 8 between them.
    when (currentPositionLocation) {
      Direction.TOP_LEFT -> {
          rect.top = marginTop ?: splitHeight
          rect.left = marginLeft ?: splitWidth
          rect.right = splitWidth / 2
          rect.bottom = splitHeight / 2
          // Each branch logs top, right, bottom and left, in that order, under its Direction name.
          XLog.d("Direction.TOP_LEFT", "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.TOP -> {
          rect.top = marginTop ?: splitHeight
          rect.left = splitWidth / 2
          rect.right = splitWidth / 2
          rect.bottom = splitHeight / 2
          XLog.d("Direction.TOP", "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.TOP_RIGHT -> {
          rect.top = marginTop ?: splitHeight
          rect.left = splitWidth / 2
          rect.right = marginRight ?: splitWidth
          rect.bottom = splitHeight / 2
          XLog.d("Direction.TOP_RIGHT",
              "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.LEFT -> {
          rect.top = splitHeight / 2
          rect.left = marginLeft ?: splitWidth
          rect.right = splitWidth / 2
          rect.bottom = splitHeight / 2
          XLog.d("Direction.LEFT", "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.RIGHT -> {
          rect.top = splitHeight / 2
          rect.left = splitWidth / 2
          rect.right = marginRight ?: splitWidth
          rect.bottom = splitHeight / 2
          XLog.d(
            "Direction.RIGHT", "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.BOTTOM_LEFT -> {
          rect.top = splitHeight / 2
          rect.left = marginLeft ?: splitWidth
          rect.right = splitWidth / 2
          rect.bottom = marginBottom ?: splitHeight
          XLog.d("Direction.BOTTOM_LEFT",
              "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.BOTTOM -> {
          rect.top = splitHeight / 2
          rect.left = splitWidth / 2
          rect.right = splitWidth / 2
          rect.bottom = marginBottom ?: splitHeight
          XLog.d(
            "Direction.BOTTOM", "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.BOTTOM_RIGHT -> {
          rect.top = splitHeight / 2
          rect.left = splitWidth / 2
          rect.right = marginRight ?: splitWidth
          rect.bottom = marginBottom ?: splitHeight
          XLog.d("Direction.BOTTOM_RIGHT",
              "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
      Direction.NONE -> {
          rect.top = splitHeight / 2
          rect.left = splitWidth / 2
          rect.right = splitWidth / 2
          rect.bottom = splitHeight / 2
          XLog.d("Direction.NONE", "上${rect.top} 右${rect.right} 下${rect.bottom} 左${rect.left} position$position")
        }
    }
    // A single column is the last column too, so its right edge gets the outer margin as well.
    if (spanCount == 1) rect.right = marginRight ?: splitWidth
    return rect
  }

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    super.getItemOffsets(outRect, view, parent, state)
    val position = parent.getChildAdapterPosition(view)
    // Without an adapter there is no count to classify against, so outRect keeps what the
    // superclass call set.
    val itemCount = parent.adapter?.itemCount ?: -1
    if (itemCount == -1) return
    outRect.set(getItemOffset(position, itemCount))
  }

  /**
   * Description: 方向
   */
  enum class Direction {
    LEFT, RIGHT, TOP, BOTTOM, //上下左右
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, //四角
    NONE
  }
}
