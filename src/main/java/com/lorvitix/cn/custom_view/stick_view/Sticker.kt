/*
 * Turns touch events into translate, scale and rotate calls on BaseSticker. One finger drags the
 * sticker; two fingers scale and rotate it. Every move applies only the change since the previous
 * event, stored in the last point, last vector and last distance. Lifting any finger sets the mode
 * to none, and the gesture stays idle until a new first or second finger goes down.
 */
package com.lorvitix.cn.custom_view.stick_view

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * 贴纸：单指拖动，双指缩放和旋转
 */
class Sticker(bitmap: Bitmap) : BaseSticker(bitmap) {

    /**
     * Position of the single finger at the previous event, used to compute each drag delta.
     */
    private val mLastSinglePoint = PointF()
    /**
     * Vector from finger 0 to finger 1 at the previous event, used as the baseline for rotation.
     */
    private val mLastVector = PointF()
    private var mLastDistance = 0f

    override fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mMode = MODE_SINGLE
                mLastSinglePoint.set(event.x, event.y)
            }
            // The baseline is taken only when the second finger lands; a third finger does not
            // reset it.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                mMode = MODE_MULTIPLE
                val (first, second) = twoPoints(event)
                mLastDistance = calculateDistance(first, second)
                mLastVector.set(second.x - first.x, second.y - first.y)
            }
            MotionEvent.ACTION_MOVE -> when (mMode) {
                MODE_SINGLE -> {
                    translate(event.x - mLastSinglePoint.x, event.y - mLastSinglePoint.y)
                    mLastSinglePoint.set(event.x, event.y)
                }
                MODE_MULTIPLE -> if (event.pointerCount >= 2) {
                    val (first, second) = twoPoints(event)
                    val distance = calculateDistance(first, second)
                    // 与上一次的比例，每次移动只缩放增量
                    if (mLastDistance > 0f) scale(distance / mLastDistance, distance / mLastDistance)
                    mLastDistance = distance
                    val vector = PointF(second.x - first.x, second.y - first.y)
                    rotate(calculateDegrees(mLastVector, vector))
                    mLastVector.set(vector.x, vector.y)
                }
            }
            // 抬起一根手指后不再跟随，避免剩下的手指让贴纸跳动
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mMode = MODE_NONE
        }
    }

    /**
     * Uses pointer indexes 0 and 1, which are whichever two pointers are first in the event.
     */
    private fun twoPoints(event: MotionEvent) =
        PointF(event.getX(0), event.getY(0)) to PointF(event.getX(1), event.getY(1))

    /**
     * 两点间距离
     */
    fun calculateDistance(first: PointF, second: PointF): Float = hypot(first.x - second.x, first.y - second.y)

    /**
     * 从 lastVector 转到 currentVector 的角度（度），屏幕上顺时针为正，范围 (-180, 180]
     */
    fun calculateDegrees(lastVector: PointF, currentVector: PointF): Float {
        // atan2 of the cross and dot products gives the signed angle: last (1,0) and current (0,1)
        // give cross 1 and dot 0, so 90°. Because screen y points down, a positive angle is
        // clockwise.
        val cross = lastVector.x * currentVector.y - lastVector.y * currentVector.x
        val dot = lastVector.x * currentVector.x + lastVector.y * currentVector.y
        return Math.toDegrees(atan2(cross, dot).toDouble()).toFloat()
    }
}
