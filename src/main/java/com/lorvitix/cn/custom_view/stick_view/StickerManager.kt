/*
 * Holds the one shared, ordered sticker list that the layout draws and hit-tests, reached through
 * the lazily created instance. List order is stacking order: the end is the top, setFocusSticker
 * moves the focused sticker there, and getSticker searches from the end so the topmost match wins.
 * Removing a sticker also recycles its bitmap.
 */
package com.lorvitix.cn.custom_view.stick_view

import android.graphics.Matrix
import android.graphics.PointF
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.log.XLog

class StickerManager {

    private val mStickerList = mutableListOf<Sticker>()

    fun addSticker(sticker: Sticker) {
        mStickerList.add(sticker)
    }

    val stickerList: List<Sticker>
        get() = mStickerList

    fun removeSticker(sticker: Sticker) {
        sticker.bitmap.recycle()
        mStickerList.remove(sticker)
    }

    fun removeAllSticker() {
        mStickerList.forEach { it.bitmap.recycle() }
        mStickerList.clear()
    }

    /**
     * Precondition: focusSticker must already be in the list; otherwise focusIndex stays -1 and
     * removeAt throws. Only the given sticker ends up focused.
     */
    fun setFocusSticker(focusSticker: Sticker) {
        var focusIndex = -1
        mStickerList.forEachIndexed { i, sticker ->
            sticker.isFocus = sticker == focusSticker
            if (sticker.isFocus) focusIndex = i
        }
        // For example, focusing A in [A, B, C] gives [B, C, A].
        mStickerList.add(mStickerList.removeAt(focusIndex))
    }

    /**
     * Drops focus without changing the order.
     */
    fun clearAllFocus() = mStickerList.forEach { it.isFocus = false }

    /**
     * 给定x、y坐标判断坐标是否落在给定贴纸的对应范围内
     *
     * @param x           当前事件x坐标
     * @param y           当前事件y坐标
     * @param option      提供的操作按钮类型
     * @return            满足给定点坐标的贴纸，没有则为null
     */
    fun getSticker(x: Float, y: Float, option: StickerOption = StickerOption.STICKER): Sticker? {
        val dstPoints = FloatArray(2)     //给定矩阵变化后的数组
        val srcPoints = floatArrayOf(x, y)  //原始横纵坐标
        // Goes from the last index down, so the top sticker is tested first.
        var i = mStickerList.size
        while (--i >= 0) {
            val sticker = mStickerList[i]

            //取得贴纸对应的矩阵，传入原始数组，变换后的存在dstPoints数组中
            val matrix = Matrix()
            // The inverse maps the touch point into the sticker's own untransformed coordinates,
            // where the bounds are compared.
            sticker.matrix.invert(matrix)           //取得贴纸对应的矩阵的逆矩阵

            XLog.d(LOG_TAG(this, "sticker.matrix"), "${sticker.matrix}")
            XLog.d(LOG_TAG(this, "matrix"), "$matrix")

            matrix.mapPoints(dstPoints, srcPoints)  //执行矩阵变换

            //判断当前坐标是否落在给定贴纸对应的操作矩阵上
            val bound = when (option) {
                StickerOption.STICKER -> sticker.stickerBitmapBound
                // On a reversed sticker the buttons trade places, so each option checks the
                // swapped bound: delete with reverse, rotate with add-more.
                StickerOption.DELETE -> if (!sticker.isReverse) sticker.delBitmapBound else sticker.reverseBitmapBound
                StickerOption.REVERSE -> if (!sticker.isReverse) sticker.reverseBitmapBound else sticker.delBitmapBound
                StickerOption.ROTATE -> if (!sticker.isReverse) sticker.rotateBitmapBound else sticker.addMoreBitmapBound
                StickerOption.ADD_MORE -> if (!sticker.isReverse) sticker.addMoreBitmapBound else sticker.rotateBitmapBound
            }
            if (bound.contains(dstPoints[0], dstPoints[1])) {
                return sticker
            }
        }
        return null
    }

    enum class StickerOption {
        STICKER,
        REVERSE,
        DELETE,
        ROTATE,
        ADD_MORE
    }

    companion object {
        @Volatile
        private var mInstance: StickerManager? = null

        @JvmStatic
        val instance: StickerManager
            get() {
                if (mInstance == null) {
                    synchronized(StickerManager::class.java) {
                        if (mInstance == null) {
                            mInstance = StickerManager()
                        }
                    }
                }
                return mInstance!!
            }

        @Volatile
        var initPointFLocation: PointF? = null
    }
}
