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

private val statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(BaseApp.application)

/**
 * 状态栏高度
 */
fun getStatusBarHeight(): Int {
    // The height is read once, when this file's top-level value is first used, so
    // BaseApp.application must be set by then.
    return statusBarHeight
}


/**
 * 四边对齐父控件
 */
fun ConstraintSet.alignToParent(id: Int) {
    // Both pairs of opposite edges are pinned, so a fixed-size view is centred and a 0dp view
    // fills the parent.
    this.connect(id, TOP, PARENT_ID, TOP)
    this.connect(id, BOTTOM, PARENT_ID, BOTTOM)
    this.connect(id, START, PARENT_ID, START)
    this.connect(id, END, PARENT_ID, END)
}
