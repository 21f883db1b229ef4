/*
 * Builds and shows a QMUI popup anchored below targetView, with the screen dimmed behind it. The
 * content is either a layout inflated from layoutId or the given contentView, and the inflated
 * layout wins when both are given. Each direct child of that content, or the single view itself,
 * gets a click handler that dismisses the popup first and then passes the clicked view's id to
 * clickBlock. dismissBlock runs from the popup's own dismiss callback.
 */
package com.lorvitix.cn.ui.dialog

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getDimen

/**
 * 自定义Popup：跟随View显示
 */
fun AppCompatActivity.showPopupView(
    targetView: View,
    @LayoutRes layoutId: Int? = null,
    contentView: View? = null,
    showArrow: Boolean = true,
    dismissBlock: () -> Unit = {},
    clickBlock: (viewId: Int) -> Unit = {}
) {
    // The popup is created before any listeners are attached so that every click handler can
    // dismiss it.
    val popup = QMUIPopups.popup(this)
    val popupLayout = if (layoutId != null) View.inflate(this, layoutId, null) as ViewGroup else null
    popupLayout?.run {
        // Only direct children get listeners, so views nested deeper report no clicks.
        children.forEach { childView ->
            childView.onClick {
                popup.dismiss()
                clickBlock(childView.id)
            }
        }
    }

    // contentView is only shown when no layout was inflated
    if (popupLayout == null) {
        // ViewGroup is checked first because it is also a View. A null contentView matches neither
        // branch and gets no listener.
        when (contentView) {
            is ViewGroup -> {
                contentView.children.forEach { childView ->
                    childView.onClick {
                        popup.dismiss()
                        clickBlock(childView.id)
                    }
                }
            }
            is View -> {
                contentView.onClick {
                    popup.dismiss()
                    clickBlock(contentView.id)
                }
            }
        }
    }

    popup
        .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
        .view(popupLayout ?: contentView)
        .edgeProtection(getDimen(R.dimen.dp_20).toInt())
        .dimAmount(0.6F)
        .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        .arrow(showArrow)
        .onDismiss {
            dismissBlock()
        }
        .show(targetView)
}
