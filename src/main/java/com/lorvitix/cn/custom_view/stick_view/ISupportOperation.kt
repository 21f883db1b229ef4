package com.lorvitix.cn.custom_view.stick_view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent

/**
 * Transform and draw operations for a sticker. BaseSticker applies each transform to its matrix
 * and then refreshes its mapped points.
 */
interface ISupportOperation {

    /**
     * 处理触摸事件
     * @param event 触摸事件
     */
    fun onTouch(event: MotionEvent)

    /**
     * 画
     * @param canvas 画板
     * @param paint 画笔
     */
    fun onDraw(canvas: Canvas, paint: Paint)

    /** 移动 */
    fun translate(dx: Float, dy: Float)

    /** 缩放 */
    fun scale(sx: Float, sy: Float)

    /** 旋转 */
    fun rotate(degrees: Float)

}
