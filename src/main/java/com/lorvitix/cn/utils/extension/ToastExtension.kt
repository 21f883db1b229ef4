/*
 * Thin wrappers over ToastUtils: one sets an optional global toast layout and position, and three
 * overloads show a message.
 */
package com.lorvitix.cn.utils.extension

import com.hjq.toast.ToastUtils

fun setToastStyle(
    layoutId: Int? = null,
    gravity: Int? = null,
    xOffset: Int = 0,
    yOffset: Int = 0
) {
    layoutId?.run {
        ToastUtils.setView(this)
    }

    // The x and y offsets take effect only when a gravity is given.
    gravity?.run {
        ToastUtils.setGravity(this, xOffset, yOffset)
    }
}

fun showToast(text: String) {
    ToastUtils.show(text)
}

fun showToast(any: Any) {
    ToastUtils.show(any)
}

fun showToast(resourceId: Int) {
    ToastUtils.show(resourceId)
}
