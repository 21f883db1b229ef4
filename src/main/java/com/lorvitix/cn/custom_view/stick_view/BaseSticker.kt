/*
 * A bitmap sticker that the user can move, scale, rotate and mirror. Every `translate`, `scale`
 * and `rotate` call adds to one shared `Matrix`, then `updatePoints` maps the bitmap's four
 * corners and centre into `mDstPoints`. The centre is the pivot for the next scale or rotation,
 * and the corners are used for drawing. At construction the sticker is centred on
 * `StickerManager.initPointFLocation`, or on the screen centre, and then shrunk to 80%. When
 * `isFocus` is set, `onDraw` draws the mapped outline and four corner icons. Subclasses must
 * provide `onTouch`.
 */
package com.lorvitix.cn.custom_view.stick_view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getScreenHeight
import com.lorvitix.cn.utils.extension.getScreenWidth

abstract class BaseSticker(val bitmap: Bitmap) :
    ISupportOperation {
    
    companion object {
        const val MODE_NONE = 0x00
        const val MODE_SINGLE = 0x01
        const val MODE_MULTIPLE = 0x02
        private const val PADDING = 0
    }
    
    val matrix by lazy { Matrix() }
    
    /**
     * These are x,y pairs in bitmap space, in the order top-left, top-right, bottom-right,
     * bottom-left, with the centre at indices 8–9; a 200x100 bitmap gives a centre of (100,50).
     */
    private val mSrcPoints by lazy {
        floatArrayOf(
            0F, 0F, bitmap.width.toFloat(), 0F, bitmap.width.toFloat(), bitmap.height.toFloat(),
            0F, bitmap.height.toFloat(), bitmap.width.toFloat() / 2, bitmap.height / 2.toFloat()
        )
    }
    
    /**
     * This starts at (0,0) and changes only in `updatePoints`, so the translate in `init` must run
     * before the scale there, or the scale would pivot on the origin.
     */
    val mMidPointF by lazy {
        PointF()
    }
    
    /**
     * This holds 10 floats that `updatePoints` overwrites in place; readers see the live array,
     * not a snapshot.
     */
    val mDstPoints = mSrcPoints.clone()
    
    protected var mMode: Int = MODE_NONE
    
    var isFocus = false
    
    var isReverse = false
    
    /**
     * This bound and the icon bounds below stay in unmatrixed bitmap space, and the matrix never
     * moves them. Each icon rectangle is centred on a corner: delete at top-right, rotate at
     * bottom-right, add-more at bottom-left and reverse at top-left.
     */
    val stickerBitmapBound = RectF(0F, 0F, bitmap.width.toFloat(), bitmap.height.toFloat())
    
    private val mDelBitmap: Bitmap = ImageUtils.getBitmap(R.mipmap.delete_sticker)
    
    val delBitmapBound = RectF(
        0 - mDelBitmap.width / 2 - PADDING.toFloat() + stickerBitmapBound.width(),
        0 - mDelBitmap.height / 2 - PADDING.toFloat(),
        mDelBitmap.width / 2 + PADDING.toFloat() + stickerBitmapBound.width(),
        mDelBitmap.height / 2 + PADDING.toFloat()
    )
    
    private val mRotateBitmap: Bitmap = ImageUtils.getBitmap(R.mipmap.rotate_sticker)
    
    val rotateBitmapBound = RectF(
        stickerBitmapBound.width() - mRotateBitmap.width / 2 + PADDING.toFloat(),
        0 - mRotateBitmap.height / 2 - PADDING.toFloat() + stickerBitmapBound.height(),
        stickerBitmapBound.width() + mRotateBitmap.width / 2 - PADDING.toFloat(),
        mRotateBitmap.height / 2 + PADDING.toFloat() + stickerBitmapBound.height()
    )
    
    private val mAddMoreBitmap: Bitmap = ImageUtils.getBitmap(R.mipmap.add_more_sticker)
    
    val addMoreBitmapBound = RectF(
        0 - mAddMoreBitmap.width / 2 - PADDING.toFloat(),
        0 - mAddMoreBitmap.height / 2 - PADDING.toFloat() + stickerBitmapBound.height(),
        mAddMoreBitmap.width / 2 + PADDING.toFloat(),
        mAddMoreBitmap.height / 2 + PADDING.toFloat() + stickerBitmapBound.height()
    )
    
    private val mReverseBitmap: Bitmap = ImageUtils.getBitmap(R.mipmap.reverse_sticker)
    
    val reverseBitmapBound = RectF(
        0 - mReverseBitmap.width / 2 - PADDING.toFloat(),
        0 - mReverseBitmap.height / 2 - PADDING.toFloat(),
        mReverseBitmap.width / 2 + PADDING.toFloat(),
        mReverseBitmap.height / 2 + PADDING.toFloat()
    )
    
    init {
        // This shifts by half the bitmap so its centre lands on the anchor. With a screen width of
        // 1080 and a bitmap width of 400, x = 540 − 200 = 340. The integer half truncates odd
        // widths.
        val x =
            (StickerManager.initPointFLocation?.x ?: (getScreenWidth().toFloat() / 2)) - bitmap.width / 2
        val y =
            (StickerManager.initPointFLocation?.y ?: (getScreenHeight().toFloat() / 2)) - bitmap.height / 2
        this.translate(x, y)
        // The scale pivots on the centre just set by `translate`, so the sticker shrinks in place
        // around the anchor.
        this.scale(0.8f, 0.8f)
    }
    
    /**
     * 平移
     *
     * @param dx x
     * @param dy y
     */
    final override fun translate(dx: Float, dy: Float) {
        matrix.postTranslate(dx, dy)
        updatePoints()
    }
    
    /**
     * 缩放
     *
     * @param sx sx
     * @param sy sy
     */
    final override fun scale(sx: Float, sy: Float) {
        // X轴翻转
        if (sx == -1f && sy == 1f) {
            // Only exactly (−1, 1) toggles the flag, so two mirrors bring it back to false; other
            // negative factors leave the flag unchanged.
            isReverse = !isReverse
        }
        // Post-concatenation applies the scale after all earlier transforms, about the current
        // on-screen centre.
        matrix.postScale(sx, sy, mMidPointF.x, mMidPointF.y)
        updatePoints()
    }
    
    /**
     * 旋转
     *
     * @param degrees 角度
     */
    override fun rotate(degrees: Float) {
        // The rotation accumulates with earlier ones, about the current mapped centre.
        matrix.postRotate(degrees, mMidPointF.x, mMidPointF.y)
        updatePoints()
    }
    
    /**
     * 更新控制点，包括顶点和中点
     */
    private fun updatePoints() {
        // This maps all five pairs, so the centre follows every transform, not only the corners.
        matrix.mapPoints(mDstPoints, mSrcPoints)
        mMidPointF.set(mDstPoints[8], mDstPoints[9])
    }
    
    override fun onDraw(canvas: Canvas, paint: Paint) {
        // bitmap
        canvas.drawBitmap(bitmap, matrix, paint)
        
        if (isFocus) {
            // 上边
            canvas.drawLine(
                mDstPoints[0],
                mDstPoints[1],
                mDstPoints[2],
                mDstPoints[3],
                paint
            )
            // 右边
            canvas.drawLine(
                mDstPoints[2],
                mDstPoints[3],
                mDstPoints[4],
                mDstPoints[5],
                paint
            )
            // 下边
            canvas.drawLine(
                mDstPoints[4],
                mDstPoints[5],
                mDstPoints[6],
                mDstPoints[7],
                paint
            )
            // 左边
            canvas.drawLine(
                mDstPoints[6],
                mDstPoints[7],
                mDstPoints[0],
                mDstPoints[1],
                paint
            )
    
            // The icons are drawn upright, centred on the mapped corners; they do not rotate with
            // the sticker.
            canvas.drawBitmap(
                mReverseBitmap,
                getReverseDstPoint()[0] - mReverseBitmap.width / 2 - PADDING,
                getReverseDstPoint()[1] - mReverseBitmap.height / 2 - PADDING,
                paint
            )
            canvas.drawBitmap(
                mDelBitmap,
                getReverseDstPoint()[2] - mDelBitmap.width / 2 + PADDING,
                getReverseDstPoint()[3] - mDelBitmap.height / 2 - PADDING,
                paint
            )
            canvas.drawBitmap(
                mRotateBitmap,
                getReverseDstPoint()[4] - mRotateBitmap.width / 2 + PADDING,
                getReverseDstPoint()[5] - mRotateBitmap.height / 2 + PADDING,
                paint
            )
    
            // 加在左下角
            canvas.drawBitmap(
                mAddMoreBitmap,
                getReverseDstPoint()[6] - mAddMoreBitmap.width / 2 - PADDING,
                getReverseDstPoint()[7] - mAddMoreBitmap.height / 2 + PADDING,
                paint
            )
        }
    }
    
    /**
     * After a horizontal mirror, mapped index 0 sits on the visual right. Swapping each left/right
     * pair keeps index 0 at the visual top-left, so the icons keep their sides. When mirrored, the
     * result is a new 8-element array without the centre; otherwise it is `mDstPoints` itself.
     */
    fun getReverseDstPoint(): FloatArray {
        var points = mDstPoints
        if (isReverse) {
            points = floatArrayOf(
                points[2],
                points[3],
                points[0],
                points[1],
                points[6],
                points[7],
                points[4],
                points[5]
            )
        }
        return points
    }
}
