/*
 * Draws the stickers held by the shared StickerManager and turns touches into sticker actions. A
 * press checks, in order, the delete, add-more, reverse and rotate buttons, then the sticker body;
 * the hit sticker is kept in mStick and the button in touchBtnState until release. Moves act here
 * only while the rotate button is held, scaling and turning the sticker about its mid point, and
 * the release runs the chosen button's action. actionBlock gets false when a sticker gains focus
 * and true when one is removed or a touch hits none.
 */
package com.lorvitix.cn.custom_view.stick_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorvitix.cn.R
import com.lorvitix.cn.custom_view.stick_view.StickerManager.StickerOption
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.log.XLog

class StickerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), View.OnTouchListener {

    /**
     * Distance from the previous rotate-drag point to the sticker's mid point; the next move
     * divides by it to get its scale step.
     */
    private var mLastDistance = 0f

    private var mStick: Sticker? = null
    private var customPaint: Paint? = null

    /**
     * With no custom paint set, every read builds a new white anti-aliased paint with stroke width
     * 4, so changes made to a returned default paint are lost; assign paint to keep one.
     */
    var paint: Paint?
        get() = customPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                strokeWidth = 4f
            }
        set(value) {
            customPaint = value
        }

    //当前选择按钮
    private var touchBtnState: StickerOption = StickerOption.STICKER

    /**
     * Vector from the mid point to the previous rotate-drag point; it is compared with the current
     * vector to get the rotation step.
     */
    private val mLastDistanceVector = PointF()

    private val mFirstPoint = PointF()
    private val mDistanceVector = PointF()

    var actionBlock: ((isEmpty: Boolean) -> Unit)? = null

    init {
        setOnTouchListener(this)
    }

    /**
     * Focusing the new sticker also moves it to the end of the list, so it draws on top and is
     * hit-tested first.
     */
    fun addSticker(sticker: Sticker) {
        StickerManager.instance.addSticker(sticker)
        StickerManager.instance.setFocusSticker(sticker)
        actionBlock?.invoke(false)
        invalidate()
    }

    /**
     * Only a focused sticker is removed, and the manager recycles its bitmap; actionBlock gets
     * true even when nothing was removed.
     */
    fun removeSticker(sticker: Sticker?) {
        sticker ?: return
        if (sticker.isFocus) {
            StickerManager.instance.removeSticker(sticker)
            invalidate()
        }
        actionBlock?.invoke(true)
    }

    fun removeAllSticker() {
        StickerManager.instance.removeAllSticker()
        invalidate()
    }

    /**
     * Unfocused stickers draw in list order; the focused one is held back and drawn last so it
     * lies over the rest.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var focusSticker: Sticker? = null
        StickerManager.instance.stickerList.forEach {
            if (it.isFocus) {
                focusSticker = it
            } else {
                it.onDraw(canvas, paint!!)
            }
        }
        focusSticker?.onDraw(canvas, paint!!)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // A button hit returns true at once, so that press neither reaches the sticker's own
            // onTouch nor triggers invalidate; a miss leaves mStick null before the next check.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                StickerManager.instance.getSticker(event.x, event.y, StickerOption.DELETE)?.let {
                    touchBtnState = StickerOption.DELETE
                    mStick = it
                    return true
                } ?: run {
                    mStick = null
                }
                StickerManager.instance.getSticker(event.x, event.y, StickerOption.ADD_MORE)?.let {
                    touchBtnState = StickerOption.ADD_MORE
                    mStick = it
                    return true
                } ?: run {
                    mStick = null
                }
                StickerManager.instance.getSticker(event.x, event.y, StickerOption.REVERSE)?.let {
                    touchBtnState = StickerOption.REVERSE
                    mStick = it
                    return true
                } ?: run {
                    mStick = null
                }
                StickerManager.instance.getSticker(event.x, event.y, StickerOption.ROTATE)?.let {
                    touchBtnState = StickerOption.ROTATE
                    // The press point, and its vector and distance from the mid point, are the
                    // baseline for the first move.
                    mFirstPoint.set(event.x, event.y)
                    mLastDistanceVector.set(mFirstPoint.x - it.mMidPointF.x, mFirstPoint.y - it.mMidPointF.y)
                    mLastDistance = it.calculateDistance(mFirstPoint, it.mMidPointF)

                    XLog.d(LOG_TAG(it, "action——down"), "mLastDistance" + mLastDistance + "  mLastDistanceVector" + mLastDistanceVector)

                    mStick = it
                    return true
                } ?: run {
                    mStick = null
                }
                mStick = StickerManager.instance.getSticker(event.x, event.y, StickerOption.STICKER)
                // With no sticker under the first pointer and exactly two pointers down, the
                // second pointer (index 1) is tried against the sticker bodies.
                if (mStick == null && event.pointerCount == 2) {
                    mStick = StickerManager.instance.getSticker(event.getX(1), event.getY(1))
                }
                mStick?.let {
                    // The touched sticker becomes focused and moves to the top of the stack.
                    StickerManager.instance.setFocusSticker(it)
                    actionBlock?.invoke(false)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Body drags are not handled here; they reach the sticker through its own onTouch
                // below.
                if (touchBtnState == StickerOption.ROTATE) {
                    mStick?.let {
                        mFirstPoint.set(event.x, event.y)
                        val distance = it.calculateDistance(mFirstPoint, it.mMidPointF)
                        // For example, if the last distance was 100 and it is now 120, the sticker
                        // scales by 1.2 and 120 becomes the new baseline, so the steps multiply up
                        // to the whole change in distance.
                        val scale = distance / mLastDistance
                        it.scale(scale, scale)
                        mLastDistance = distance

                        mDistanceVector.set(event.x - it.mMidPointF.x, event.y - it.mMidPointF.y)
                        val degrees = it.calculateDegrees(mLastDistanceVector, mDistanceVector)

                        XLog.d(LOG_TAG(it, "action——move"), "degress $degrees  mMidPointF${it.mMidPointF}  mLastDistanceVector $mLastDistanceVector  mDistanceVector $mDistanceVector")

                        it.rotate(degrees)
                        // Keeping the current vector makes each move rotate only by the angle
                        // gained since the previous move.
                        mLastDistanceVector.set(mDistanceVector.x, mDistanceVector.y)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                when (touchBtnState) {
                    StickerOption.REVERSE -> {
                        // Scaling x by -1 mirrors the sticker horizontally.
                        mStick?.scale(-1f, 1f)
                    }
                    // A new sticker is built from the tapped sticker's bitmap, but only while
                    // fewer than three stickers exist.
                    StickerOption.ADD_MORE -> if (StickerManager.instance.stickerList.size < 3) {
                        addSticker(Sticker(Bitmap.createBitmap(mStick!!.bitmap)))
                    } else {
                        showToast(getString(R.string.toast_most_add_three_sticker))
                    }
                    StickerOption.DELETE -> {
                        removeSticker(mStick)
                        // With mStick cleared, the dispatch below clears all focus and reports
                        // true.
                        mStick = null
                    }
                    else -> {
                    }
                }
                // Reset so the next press does not reuse this button's action.
                touchBtnState = StickerOption.STICKER
            }
            // A cancelled press acts on nothing; its button must not carry over to a later tap.
            MotionEvent.ACTION_CANCEL -> touchBtnState = StickerOption.STICKER
        }
        // mStick lasts from the press until it is changed, so each later move and the release also
        // go to that sticker; with no sticker held, focus is cleared instead.
        mStick?.onTouch(event) ?: run { StickerManager.instance.clearAllFocus(); actionBlock?.invoke(true) }
        invalidate()
        return true
    }
}
