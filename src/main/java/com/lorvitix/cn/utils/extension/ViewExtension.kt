package com.lorvitix.cn.utils.extension

import android.view.View

/**
 * 上外边距（px）
 */
var View.topMargin: Int
    get() = getTopMargin()
    set(value) = setTopMargin(value)

/**
 * 布局高度（px）
 */
var View.layoutHeight: Int
    get() = layoutParams?.height ?: 0
    set(value) = setLayoutHeight(value)

/**
 * 布局宽度（px）
 */
var View.layoutWidth: Int
    get() = layoutParams?.width ?: 0
    set(value) = setLayoutWidth(value)
