/*
 * Glide transformation that redraws a bitmap through a zero-saturation colour matrix to produce a
 * greyscale copy. Its disk cache key, equals and hashCode depend only on the constant id or the
 * type, so Glide treats every instance as the same transformation.
 */
package com.lorvitix.cn.utils.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * 彩色转化为灰色变换
 */
class ColorfulToGrey: BitmapTransformation() {

    companion object {
        const val id = "com.example.demo.ColorfulToGrey"
    }

    override fun transform(
        bitmapPool: BitmapPool,
        bitmap: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        // The output keeps the source size, not outWidth/outHeight, and always uses ARGB_8888.
        val toolsBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(toolsBitmap)
        val paint = Paint()

        val colorMatrix = ColorMatrix()
        // Saturation 0 maps each pixel to its luminance, which removes all colour.
        colorMatrix.setSaturation(0f)
        val colorMatrixColorFilter = ColorMatrixColorFilter(colorMatrix)
        paint.colorFilter = colorMatrixColorFilter
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return toolsBitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(id.toByteArray(Key.CHARSET))
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Every ColorfulToGrey equals every other, which matches the constant hashCode.
        return other is ColorfulToGrey
    }
}
