/*
 * Device helpers. One tells whether the primary ABI is x86. The other saves a bitmap into the
 * shared DCIM folder through MediaStore.
 */
package com.lorvitix.cn.utils.device_utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

/**
 * 主 CPU 架构是否为 x86（模拟器等），微博 SDK 没有这类架构的库
 */
fun isX86Abi(): Boolean = Build.SUPPORTED_ABIS.firstOrNull()?.startsWith("x86") == true

/**
 * 通过 MediaStore 把图片存入系统相册（DCIM）
 * @param displayName 文件名
 * @param mimeType 例如 "image/png"
 * @param compressFormat 与 mimeType 对应的压缩格式
 */
fun Context.addBitmapToAlbum(bitmap: Bitmap, displayName: String, mimeType: String, compressFormat: Bitmap.CompressFormat) {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // From API 29 (Android 10), MediaStore places the file by RELATIVE_PATH. Older versions
        // need the absolute file path in DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        } else {
            @Suppress("DEPRECATION")
            put(MediaStore.MediaColumns.DATA, "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/$displayName")
        }
    }
    // If the insert yields no row, nothing is written and the bitmap is dropped.
    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
    // Quality 100 keeps JPEG at full quality, and PNG ignores it. use closes the stream even when
    // compress throws.
    contentResolver.openOutputStream(uri)?.use { bitmap.compress(compressFormat, 100, it) }
}
