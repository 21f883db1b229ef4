/*
 * Each channel is drawn from 0 to 255 inclusive, and alpha is always fully opaque.
 */
package com.lorvitix.cn.utils.extension

import android.graphics.Color

/**
 * 随机生成颜色
 */
fun getRandomColor(): Int {
    return Color.rgb(
        (0..255).random(),
        (0..255).random(),
        (0..255).random()
    )
}
