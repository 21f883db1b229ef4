/*
 * Builds paths under the app's files, cache and external cache directories, adding a default
 * extension when the name has none. Also reads a whole file into a byte array, using closeQuietly
 * to release the file on every outcome.
 */
package com.lorvitix.cn.utils

import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.utils.extension.getRandomString

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile

/**
 * 映射到data/data/${packageName}/files/theme/fileName下
 * @param fileName fileName
 */
fun getAppThemeExternalDownloadPath(fileName: String? = null): String {
    // A null name becomes empty and then gets the extension, so the path ends in "/theme/.skin".
    var endName = fileName ?: ""
    //检查末尾是否有扩展名了
    if (endName.lastIndexOf('.') == -1) {
        endName += ".skin"
    }
    // Only the path string is built; no directory is created here.
    return BaseApp.application.filesDir.toString() + "/theme/$endName"
}

/**
 * 映射到data/data/${packageName}/cache/image/fileName下
 * @param fileName fileName
 */
fun getAppEditImageSavePath(fileName: String? = null): String {
    // Without a name a random one is used, so repeated calls may give different paths.
    var endName = fileName ?: getRandomString()
    if (endName.lastIndexOf('.') == -1) {
        endName += ".jpeg"
    }
    return BaseApp.application.cacheDir.toString() + "/image/$endName"
}

/**
 * 映射到externalCacheDir/shareImage/fileName下
 * @param fileName fileName
 */
fun getAppShareLocalImagePath(fileName: String? = null): String {
    var endName = fileName ?: getRandomString()
    if (endName.lastIndexOf('.') == -1) {
        endName += ".jpeg"
    }
    return BaseApp.application.externalCacheDir.toString() + "/shareImage/$endName"
}

/**
 * 返回全局FileProvider共享的authorities
 */
fun getFileProviderAuthorities(): String {
    return "com.lorvitix.cn.fileProvider"
}

/**
 * 读取文件流
 */
fun readFileByte(file: File?): ByteArray? {
    if (file == null) return null
    var bytes: ByteArray? = null
    var rf: RandomAccessFile? = null
    try {
        rf = RandomAccessFile(file, "r")
        // The array is sized from the file length at open time, cast to Int. If fewer bytes remain
        // when read, readFully throws and the catch returns null.
        bytes = ByteArray(rf.length().toInt())
        rf.readFully(bytes)
    } catch (e: Exception) {
        e.printStackTrace()
        // A failed read gives null, not a part-filled array.
        bytes = null
    } finally {
        // This runs after success and failure alike. rf is still null if opening failed, and
        // closeQuietly accepts that.
        closeQuietly(rf)
    }
    return bytes
}

/**
 * Closes 'closeable', ignoring any checked exceptions. Does nothing
 * if 'closeable' is null.
 */
fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
