/*
 * Reads display metrics from the application held in BaseApp. Status bar height is read once,
 * while screen size and ratio are re-read on each access. A ConstraintSet helper pins a view to
 * its parent on all four sides.
 */
package com.lorvitix.cn.utils.extension

import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.lorvitix.cn.BaseApp

/**
 * 设备信息相关辅助方法
 */

@get:JvmName("statusBarHeightPx")
val statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(BaseApp.application)

/**
 * 状态栏高度
 */
fun getStatusBarHeight(): Int {
    // Returns the value read once when this file's properties were initialised; it is never
    // re-queried afterwards.
    return statusBarHeight
}

/**
 * 屏幕宽度（px）
 */
fun getScreenWidth(): Int = BaseApp.application.resources.displayMetrics.widthPixels

/**
 * 屏幕高度（px）
 */
fun getScreenHeight(): Int = BaseApp.application.resources.displayMetrics.heightPixels

/**
 * This is a getter, so each read queries the current display metrics instead of caching them.
 */
@get:JvmName("screenHeightPx")
val screenHeight: Int get() = getScreenHeight()

/**
 * 屏幕高宽比，例如 2160x1080 得到 2.0
 */
val screenRatio: Float get() = getScreenHeight().toFloat() / getScreenWidth()


/**
 * 四边对齐父控件
 */
fun ConstraintSet.alignToParent(id: Int) {
    // Each edge of the view is tied to the parent's matching edge.
    this.connect(id, TOP, PARENT_ID, TOP)
    this.connect(id, BOTTOM, PARENT_ID, BOTTOM)
    this.connect(id, START, PARENT_ID, START)
    this.connect(id, END, PARENT_ID, END)
}
