/*
 * Draws a movable, resizable crop frame inside the region maxSize and reports its position as
 * fractions of that region. Setting maxSize centers cropRect at a default size. onDraw then paints
 * four gray bands around cropRect, a white border and eight corner bars, all rebuilt from cropRect
 * on each draw. onTouchEvent picks a TouchState when the first and second fingers go down, and on
 * each move changes cropRect in place through resolveDragRect, resolveScaleTwoPoint or
 * resolveScaleRect, each of which keeps the frame within maxSize. getCropSize reads both shared
 * rectangles, so its ratios only mean something once maxSize has been set.
 */
package com.lorvitix.cn.custom_view.imageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorvitix.cn.utils.extension.toPx
import kotlin.math.min

class CropImageView : View {

    /**
     * Gesture mode chosen when a finger goes down: DRAG moves the whole frame, the four corner
     * values move one corner, SCALE_TWO_POINT_CENTER resizes symmetrically from a pinch, and
     * EXTERNAL ignores moves.
     */
    enum class TouchState {
        DRAG, SCALE_TWO_POINT_CENTER, SCALE_TOP_RIGHT, SCALE_BOTTOM_RIGHT, SCALE_TOP_LEFT, SCALE_BOTTOM_LEFT, EXTERNAL
    }

    //最小选中区域宽高
    val minSize: Int
        get() = cornerSize
    //默认宽
    internal val defaultWidth: Float
        get() = min(305.toPx().toFloat(), maxSize.width())
    //默认高
    internal val defaultHeight: Float
        get() = min(305.toPx().toFloat(), maxSize.height())
    //可裁剪区域，设置后裁剪框以默认宽高居中
    var maxSize: RectF = RectF()
        set(value) {
            // The field is stored first because defaultWidth and defaultHeight read it. For
            // example, with maxSize spanning 0..1000 horizontally and a default width of 610, left
            // becomes 195 and right 805. When maxSize is narrower than the default, the default
            // shrinks to that width, so left lands on maxSize.left.
            field = value
            cropRect.left = value.left + (value.width() - defaultWidth) / 2
            cropRect.right = cropRect.left + defaultWidth
            cropRect.top = value.top + (value.height() - defaultHeight) / 2
            cropRect.bottom = cropRect.top + defaultHeight
            invalidate()
        }

    /**
     * Length of each corner bar and the reach of the touch zones around corners; minSize reuses it
     * as the smallest frame side for corner drags.
     */
    var cornerSize = 20.toPx()
    private var cornerWidth = 2.toPx()

    /**
     * Lazily created at the default size at the origin. The maxSize setter replaces its edges, and
     * every gesture mutates this same instance rather than replacing it.
     */
    val cropRect: RectF by lazy { RectF(0f, 0f, defaultWidth, defaultHeight) }

    private val rectPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 1.toPx().toFloat()
        }
    }

    private val cornerPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    private val grayLayerPaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#80000000")
            style = Paint.Style.FILL
        }
    }

    /**
     * Offset from the finger to the frame's top-left at ACTION_DOWN, so dragging keeps that point
     * under the finger instead of jumping the corner to it.
     */
    var touchDownXToLeft: Float = 0f
    var touchDownYToTop: Float = 0f
    /**
     * Signed distance from pointer 0 to pointer 1 at the previous two-finger event; each move
     * scales by the change from these values.
     */
    var lastTwoPointerXDistance: Float = 0f
    var lastTwoPointerYDistance: Float = 0f

    /**
     * Written only on ACTION_DOWN, ACTION_POINTER_DOWN and ACTION_POINTER_UP; ACTION_MOVE reads it
     * to choose a handler.
     */
    var state: TouchState = TouchState.EXTERNAL

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    //裁剪框四个角的八个矩形数组
    private val cornerRects: Array<RectF>
        get() {
            // Bars are centered on the frame border, so each outer bound is pushed out by half the
            // bar thickness.
            val topBorder = cropRect.top - cornerWidth / 2
            val leftBorder = cropRect.left - cornerWidth / 2
            val bottomBorder = cropRect.bottom + cornerWidth / 2
            val rightBorder = cropRect.right + cornerWidth / 2

            // Two bars per corner, one vertical cornerWidth wide and cornerSize long and one
            // horizontal cornerSize long and cornerWidth thick; the getter builds new rectangles
            // on every access.
            return arrayOf(
                //第一个框
                RectF(
                    leftBorder,
                    topBorder,
                    leftBorder + cornerWidth,
                    topBorder + cornerSize
                ),
                RectF(
                    leftBorder,
                    topBorder,
                    leftBorder + cornerSize,
                    topBorder + cornerWidth
                ),

                RectF(
                    rightBorder - cornerSize,
                    topBorder,
                    rightBorder,
                    topBorder + cornerWidth
                ),
                RectF(
                    rightBorder - cornerWidth,
                    topBorder,
                    rightBorder,
                    topBorder + cornerSize
                ),

                RectF(
                    rightBorder - cornerWidth,
                    bottomBorder - cornerSize,
                    rightBorder,
                    bottomBorder
                ),
                RectF(
                    rightBorder - cornerSize,
                    bottomBorder - cornerWidth,
                    rightBorder,
                    bottomBorder
                ),

                RectF(
                    leftBorder,
                    bottomBorder - cornerWidth,
                    leftBorder + cornerSize,
                    bottomBorder
                ),
                RectF(
                    leftBorder,
                    bottomBorder - cornerSize,
                    leftBorder + cornerWidth,
                    bottomBorder
                )
            )
        }
    //裁剪框遮罩数组
    private val shadowLayerRects: Array<RectF>
        get(){
            // Four bands that tile maxSize minus cropRect: full-width strips above and below the
            // frame, and side strips only as tall as the frame, so no area is dimmed twice.
            return arrayOf(
                RectF(
                    maxSize.left,
                    maxSize.top,
                    maxSize.right,
                    cropRect.top
                ),

                RectF(
                    maxSize.left,
                    cropRect.top,
                    cropRect.left,
                    cropRect.bottom
                ),

                RectF(
                    cropRect.right,
                    cropRect.top,
                    maxSize.right,
                    cropRect.bottom
                ),

                RectF(
                    maxSize.left,
                    cropRect.bottom,
                    maxSize.right,
                    maxSize.bottom
                )
            )

        }

    /**
     * Mask first, then border and corners, so the white strokes are painted over the gray.
     */
    override fun onDraw(canvas: Canvas) {
        //绘制遮罩层
        shadowLayerRects.forEach {
            canvas.drawRect(it, grayLayerPaint)
        }
        //绘制边框
        canvas.drawRect(cropRect, rectPaint)
        //绘制各个不同位置的角
        for (rect in cornerRects) {
            canvas.drawRect(rect, cornerPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Pointer index 0 drives drags and corner moves; pointer 1 only matters for the pinch.
        var x = event.getX(0)
        var y = event.getY(0)

        // -1 marks that this event carries no second pointer.
        var x2 = -1f
        var y2 = -1f

        if (event.pointerCount >= 2) {
            x2 = event.getX(1)
            y2 = event.getY(1)
        }

        when (event.actionMasked) {
            // A negative offset shrinks cropRect by cornerSize on every side, so only touches well
            // inside the frame start a drag. Touches within cornerSize of a corner fall to the
            // checks below, tested from top-left onward, so on a small frame with overlapping
            // zones the earlier corner wins. Touches near an edge but away from corners end as
            // EXTERNAL.
            MotionEvent.ACTION_DOWN -> if (checkIsInARectF(
                    x,
                    y,
                    cropRect,
                    -cornerSize.toFloat()
                )
            ) {
                touchDownXToLeft = x - cropRect.left
                touchDownYToTop = y - cropRect.top
                state = TouchState.DRAG
            } else if (x > cropRect.left - cornerSize && x < cropRect.left + cornerSize
                && y > cropRect.top - cornerSize && y < cropRect.top + cornerSize
            ) {
                state = TouchState.SCALE_TOP_LEFT
            } else if (x > cropRect.right - cornerSize && x < cropRect.right + cornerSize
                && y > cropRect.top - cornerSize && y < cropRect.top + cornerSize
            ) {
                state = TouchState.SCALE_TOP_RIGHT
            } else if (x > cropRect.left - cornerSize && x < cropRect.left + cornerSize
                && y > cropRect.bottom - cornerSize && y < cropRect.bottom + cornerSize
            ) {
                state = TouchState.SCALE_BOTTOM_LEFT
            } else if (x > cropRect.right - cornerSize && x < cropRect.right + cornerSize
                && y > cropRect.bottom - cornerSize && y < cropRect.bottom + cornerSize
            ) {
                state = TouchState.SCALE_BOTTOM_RIGHT
            } else {
                state = TouchState.EXTERNAL
            }

            // The pinch only starts if the second finger lands inside the shrunk frame; otherwise
            // the state from ACTION_DOWN stays.
            MotionEvent.ACTION_POINTER_DOWN -> if (checkIsInARectF(
                    x2,
                    y2,
                    cropRect,
                    -cornerSize.toFloat()
                )
            ) {
                lastTwoPointerXDistance = x2 - x
                lastTwoPointerYDistance = y2 - y
                state = TouchState.SCALE_TWO_POINT_CENTER
            }

            // Lifting either finger ends the gesture: the remaining finger moves nothing until a
            // new ACTION_DOWN.
            MotionEvent.ACTION_POINTER_UP -> {
                lastTwoPointerXDistance = 0f
                lastTwoPointerYDistance = 0f
                state = TouchState.EXTERNAL
            }

            // state is left as is, since the next ACTION_DOWN always overwrites it.
            MotionEvent.ACTION_UP -> {
                touchDownXToLeft = 0f
                touchDownYToTop = 0f
            }

            // Corner states fall to resolveScaleRect, which redraws by itself; the other branches
            // call invalidate here.
            MotionEvent.ACTION_MOVE -> when (state) {
                TouchState.EXTERNAL -> {
                }

                TouchState.DRAG -> {
                    // Width and height are carried over while the stored offset is preserved, and
                    // resolveDragRect then pushes the frame back inside maxSize.
                    val left = x - touchDownXToLeft
                    val top = y - touchDownYToTop
                    val right = left + cropRect.width()
                    val bottom = top + cropRect.height()

                    cropRect.set(resolveDragRect(left, top, right, bottom))

                    invalidate()
                }

                TouchState.SCALE_TWO_POINT_CENTER -> {
                    // Change in signed separation since the last event, flipped when pointer 1 is
                    // left of or above pointer 0 so that spreading the fingers always gives a
                    // positive value. For example, x=300, x2=100 and a last distance of -180 give
                    // a raw change of -20, flipped to 20, and the frame widens by 20.
                    var differentXBetweenTwoPointers = x2 - x - lastTwoPointerXDistance
                    var differentYBetweenTwoPointers = y2 - y - lastTwoPointerYDistance

                    differentXBetweenTwoPointers =
                        if (x2 - x < 0) -differentXBetweenTwoPointers else differentXBetweenTwoPointers
                    differentYBetweenTwoPointers =
                        if (y2 - y < 0) -differentYBetweenTwoPointers else differentYBetweenTwoPointers

                    resolveScaleTwoPoint(differentXBetweenTwoPointers, differentYBetweenTwoPointers)

                    // Stored after scaling, so the next move measures only the new change.
                    lastTwoPointerXDistance = x2 - x
                    lastTwoPointerYDistance = y2 - y

                    invalidate()
                }

                else -> resolveScaleRect(x, y)
            }
        }
        // Always consumes the event, even for EXTERNAL touches, so the view keeps receiving the
        // rest of the gesture.
        return true
    }

    /**
     * Strict comparisons, so points exactly on an edge count as outside; a positive offset grows
     * the rectangle and a negative one shrinks it.
     */
    private fun checkIsInARectF(x: Float, y: Float, rectF: RectF, offset: Float = 0f): Boolean {
        return x > rectF.left - offset
                && x < rectF.right + offset
                && y > rectF.top - offset
                && y < rectF.bottom + offset
    }

    /**
     * Shifts the rectangle back inside maxSize without resizing it, unless it is larger than
     * maxSize. If both opposite edges overflow, the right or bottom clamp runs last and wins.
     */
    private fun resolveDragRect(left: Float, top: Float, right: Float, bottom: Float): RectF {
        val rect = RectF(left, top, right, bottom)
        // With maxSize spanning 0..1000 and a frame from -50 to 250, the frame becomes 0..300; a
        // frame 1200 wide is cut to 1000.
        if (left <= maxSize.left) {
            rect.left = maxSize.left
            rect.right = min(right - left, maxSize.width()) + maxSize.left
        }
        if (right >= maxSize.right) {
            rect.left = maxSize.right - min(right - left, maxSize.width())
            rect.right = maxSize.right
        }
        if (top <= maxSize.top) {
            rect.top = maxSize.top
            rect.bottom = min(bottom - top, maxSize.height()) + maxSize.top
        }
        if (bottom >= maxSize.bottom) {
            rect.top = maxSize.bottom - min(bottom - top, maxSize.height())
            rect.bottom = maxSize.bottom
        }
        return rect
    }

    private fun resolveScaleTwoPoint(scaleX: Float, scaleY: Float) {

        val rectF = RectF()
        // Each side moves by half the change, keeping the center fixed; a negative change shrinks
        // the frame.
        rectF.left = cropRect.left - scaleX / 2
        rectF.right = cropRect.right + scaleX / 2
        rectF.top = cropRect.top - scaleY / 2
        rectF.bottom = cropRect.bottom + scaleY / 2

        if (rectF.left >= rectF.right + cornerSize) {
            rectF.left = rectF.right + cornerSize
        }
        // Keeps the frame at least cornerSize wide; the bottom check below does the same for
        // height.
        if (rectF.right <= rectF.left + cornerSize) {
            rectF.right = rectF.left + cornerSize
        }
        if (rectF.top >= rectF.bottom + cornerSize) {
            rectF.top = rectF.bottom + cornerSize
        }
        if (rectF.bottom <= rectF.top + cornerSize) {
            rectF.bottom = rectF.top + cornerSize
        }
        // Clamped into maxSize the same way as a drag. Nothing is redrawn here; the caller
        // invalidates.
        cropRect.set(resolveDragRect(rectF.left, rectF.top, rectF.right, rectF.bottom))
    }

    private fun resolveScaleRect(touchX: Float, touchY: Float) {
        when (state) {
            TouchState.SCALE_TOP_LEFT -> {
                // Each moving edge is limited first by the opposite edge minus minSize, then by
                // maxSize. For example, with right=400 and minSize=20, touchX=390 gives left=380,
                // and a touch left of maxSize gives maxSize.left.
                cropRect.left = when {
                    touchX >= cropRect.right - minSize -> {
                        cropRect.right - minSize
                    }
                    touchX <= maxSize.left -> {
                        maxSize.left
                    }
                    else -> {
                        touchX
                    }
                }
                cropRect.top = when {
                    touchY >= cropRect.bottom - minSize -> {
                        cropRect.bottom - minSize
                    }
                    touchY <= maxSize.top -> {
                        maxSize.top
                    }
                    else -> {
                        touchY
                    }
                }

            }

            // Same rule as above, with bottom kept at least minSize below top and no lower than
            // maxSize.bottom.
            TouchState.SCALE_BOTTOM_LEFT -> {
                cropRect.left = when {
                    touchX >= cropRect.right - minSize -> {
                        cropRect.right - minSize
                    }
                    touchX <= maxSize.left -> {
                        maxSize.left
                    }
                    else -> {
                        touchX
                    }
                }
                cropRect.bottom = when {
                    touchY <= cropRect.top + minSize -> {
                        cropRect.top + minSize
                    }
                    touchY >= maxSize.bottom -> {
                        maxSize.bottom
                    }
                    else -> {
                        touchY
                    }
                }
            }
            // Only the right and bottom edges move; left and top stay where they were.
            TouchState.SCALE_BOTTOM_RIGHT -> {
                cropRect.right = when {
                    touchX <= cropRect.left + minSize -> {
                        cropRect.left + minSize
                    }
                    touchX >= maxSize.right -> {
                        maxSize.right
                    }
                    else -> {
                        touchX
                    }
                }
                cropRect.bottom = when {
                    touchY <= cropRect.top + minSize -> {
                        cropRect.top + minSize
                    }
                    touchY >= maxSize.bottom -> {
                        maxSize.bottom
                    }
                    else -> {
                        touchY
                    }
                }

            }
            TouchState.SCALE_TOP_RIGHT -> {
                cropRect.right = when {
                    touchX <= cropRect.left + minSize -> {
                        cropRect.left + minSize
                    }
                    touchX >= maxSize.right -> {
                        maxSize.right
                    }
                    else -> {
                        touchX
                    }
                }
                cropRect.top = when {
                    touchY >= cropRect.bottom - minSize -> {
                        cropRect.bottom - minSize
                    }
                    touchY <= maxSize.top -> {
                        maxSize.top
                    }
                    else -> {
                        touchY
                    }
                }
            }
            else -> {
            }
        }
        // Redraws even when state matched no corner case.
        invalidate()
    }

    /**
     * Returns ratios to maxSize packed in a RectF, where left and top are offsets but right and
     * bottom hold the width and height fractions, not edges. With maxSize 0..1000 wide and the
     * frame from 250 to 750, left is 0.25 and the width value is 0.5. An empty maxSize makes the
     * divisions yield NaN or infinity.
     */
    fun getCropSize(): RectF {
        val left = (cropRect.left - maxSize.left) / maxSize.width()
        val top = (cropRect.top - maxSize.top) / maxSize.height()
        val width = cropRect.width() / maxSize.width()
        val height = cropRect.height() / maxSize.height()
        return RectF(
            left, //左上角的X
            top, //左上角的Y
            width, //宽度占比
            height //高度占比
        )
    }

}
