/*
 * Lists each key as key->value on its own line; null values print as null.
 */
package com.lorvitix.cn.utils.extension

import android.os.Bundle

/**
 * 将Bundle转换为可读字符串
 */
fun Bundle.bundleToString(): String = buildString {
    keySet().forEach {
        append(it)
        append("->")
        append(get(it))
        append("\n")
    }
}
