/*
 * Draws a horizontal row of dotNumber filled circles, coloring the one at selectIndex with
 * selectColor and the rest with normalColor. onMeasure sizes the view to fit the row, and onDraw
 * places each circle from the radius and padding. One shared Paint is recolored for each dot.
 */
package com.lorvitix.cn.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getColorForId

class DotView: View {

    var selectIndex = 0
        set(value) {field = value; invalidate()}

    var dotNumber = 0
        set(value) {field = value; invalidate()}

    var dotRadius = 0
        set(value) {field = value; invalidate()}

    var dotPadding = 0
        set(value) {field = value; invalidate()}

    var selectColor = getColorForId(R.color.black)

    var normalColor = getColorForId(R.color.white)

    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * Changes the shared paint's color and returns that same object, so the result holds only
     * until the next call.
     */
    private fun getPaintWithColor(index: Int): Paint {
        paint.color = if (selectIndex == index) selectColor else normalColor
        return paint
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        for(i in 0 until dotNumber) {
            val padding = if(i == 0) 0 else dotPadding
            // The centre x is dotRadius + 2·i·dotRadius + dotPadding·i; with radius 5 and padding
            // 4 the centres are 5, 19 and 33.
            canvas?.drawCircle(dotRadius + (i * dotRadius).toFloat() * 2 + padding * i, dotRadius.toFloat(), dotRadius.toFloat(), getPaintWithColor(i))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With radius 5, three dots and padding 4, width is 30 + 8 = 38, which matches the last
        // dot's right edge at 33 + 5.
        val width = dotRadius * 2 * dotNumber + dotPadding * (dotNumber - 1)
        val height = dotRadius * 2
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

}
