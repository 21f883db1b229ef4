/*
 * Fakes a semibold weight by stroking each glyph's outline on top of its normal fill.
 */
package com.lorvitix.cn.utils.extension

import android.graphics.Paint
import android.widget.TextView

fun TextView.setTextSemibold() {
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = 2f;
}
