/*
 * Wraps Log.d and Log.e to accept null or any object, logging its toString(), so a null message
 * prints as "null".
 */
package com.lorvitix.cn.utils.log

import android.util.Log

/**
 * 日志工具：包装 android.util.Log，未给 tag 时使用 "XLog"
 */
object XLog {

    private const val TAG = "XLog"

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun d(tag: String, msg: Any?) {
        Log.d(tag, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun e(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }
}
