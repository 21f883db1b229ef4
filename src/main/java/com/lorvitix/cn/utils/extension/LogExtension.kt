package com.lorvitix.cn.utils.extension

/**
 * 日志 tag：类名加后缀，例如 StickerManager 加 "matrix" 得到 "StickerManagermatrix"
 */
fun Any.LOG_TAG(suffix: String = ""): String = javaClass.simpleName + suffix

/**
 * 日志 tag：obj 的类名加后缀
 */
@JvmName("logTagOf")
fun LOG_TAG(obj: Any, suffix: String): String = obj.LOG_TAG(suffix)
