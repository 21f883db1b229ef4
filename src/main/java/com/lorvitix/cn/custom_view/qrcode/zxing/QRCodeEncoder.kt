/*
 * Renders text to bitmaps with zxing's MultiFormatWriter: square QR codes, and CODE_128 barcodes
 * with an optional caption underneath. Both use the same hints (UTF-8 and a one-module margin) and
 * the BitMatrix.toBitmap extension, which paints set modules black and all others white.
 */
package com.lorvitix.cn.custom_view.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * 用 zxing 生成二维码和条形码图片
 */
object QRCodeEncoder {

    /**
     * MARGIN 1 keeps a one-module quiet zone around the code instead of zxing's wider default.
     */
    private val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 1)

    /**
     * 生成边长为 size（px）的黑白二维码
     */
    fun syncEncodeQRCode(content: String, size: Int): Bitmap =
        MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints).toBitmap()

    /**
     * 生成 CODE_128 条形码；textSize 大于 0 时在条码下方写出内容。content 为空时返回 null
     */
    fun syncEncodeBarcode(content: String?, width: Int, height: Int, textSize: Int): Bitmap? {
        if (content.isNullOrEmpty()) return null
        val barcode = MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints).toBitmap()
        if (textSize <= 0) return barcode
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize.toFloat()
            textAlign = Paint.Align.CENTER
        }
        // Adds room for two text heights: with height 100 and textSize 20, the bitmap is 140 px
        // tall and the text baseline sits at 130, centred horizontally.
        return Bitmap.createBitmap(width, height + textSize * 2, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply {
                drawColor(Color.WHITE)
                drawBitmap(barcode, 0f, 0f, null)
                drawText(content, width / 2f, height + textSize * 1.5f, paint)
            }
        }
    }

    private fun BitMatrix.toBitmap(): Bitmap {
        // Pixels are filled row by row: index it maps to x = it % width and y = it / width, the
        // order createBitmap expects.
        val pixels = IntArray(width * height) { if (get(it % width, it / width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
