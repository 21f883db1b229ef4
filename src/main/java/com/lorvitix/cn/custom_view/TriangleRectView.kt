/*
 * Fills a triangle whose top edge spans the full view width and whose apex sits at the horizontal
 * centre, half-way down. Only the two-argument constructor reads a color, from the first
 * TriangleRectView attribute; the other constructors leave the Paint's default color.
 */
package com.lorvitix.cn.custom_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getColorForId

class TriangleRectView: View {

    val paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    val path = Path()

    val triangleWidth = 10

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.TriangleRectView)
        // If the attribute is absent, color_ED8177 is used.
        paint.color = typeArray.getColor(0, getColorForId(R.color.color_ED8177))
        typeArray.recycle()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The path field is reused on every draw, so it must be reset or old shapes would pile up.
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        // For a 100×40 view the apex lands at (50, 20).
        path.lineTo((width / 2).toFloat() , height.toFloat() / 2)
        path.close()
        canvas?.drawPath(path, paint)
    }

}
