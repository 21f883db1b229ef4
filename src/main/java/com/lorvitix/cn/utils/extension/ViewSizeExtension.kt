/*
 * Size and margin helpers on View. Setters change the existing layout params and assign them back
 * so the view lays itself out again. Getters return 0 when there are no params, or when the params
 * carry no margins.
 */
package com.lorvitix.cn.utils.extension

import android.util.Size
import android.view.View
import android.view.ViewGroup

/**
 * 设置布局高度（px），没有 layoutParams 时不处理
 */
fun View.setLayoutHeight(height: Int) {
    layoutParams?.let {
        it.height = height
        layoutParams = it
    }
}

/**
 * 设置布局宽度（px）
 */
fun View.setLayoutWidth(width: Int) {
    layoutParams?.let {
        it.width = width
        layoutParams = it
    }
}

private fun View.updateMargin(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.block()
        layoutParams = it
    }
}

fun View.setTopMargin(margin: Int) = updateMargin { topMargin = margin }

fun View.setBottomMargin(margin: Int) = updateMargin { bottomMargin = margin }

fun View.getTopMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

fun View.getLeftMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0

fun View.getRightMargin(): Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

/**
 * View 的尺寸；还未布局时先按内容测量
 */
fun View.getViewSize(): Size {
    // A view that has not been laid out is measured with no limits, so the size returned is what
    // its content wants, not its final size.
    if (!isLaidOut) measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    return if (isLaidOut) Size(width, height) else Size(measuredWidth, measuredHeight)
}
