/*
 * Intent helpers for passing data between screens. putExtras writes typed pairs, and get reads any
 * extra back under the type the caller expects. finish(vararg) returns the pairs as a RESULT_OK
 * result before closing the screen.
 */
package com.lorvitix.cn.utils.extension

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import java.io.Serializable

/**
 * 按值的类型放入 extras，返回 Intent 本身以便链式调用
 */
fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent {
    // The order of the branches decides how a value is stored. A Parcelable that is also
    // Serializable goes in as Parcelable. A collection becomes an ArrayList before the
    // Serializable branch can take it. A value of no listed type is skipped without error.
    params.forEach { (key, value) ->
        when (value) {
            null -> putExtra(key, null as Serializable?)
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            // 列表可混有 Uri 与 String：ArrayList 写入 Parcel 时逐个元素写入
            is Collection<*> -> putExtra(key, ArrayList(value))
            // 枚举与 Serializable 的 bean
            is Serializable -> putExtra(key, value)
        }
    }
    return this
}

/**
 * 读取 extra，没有时为 null，类型由调用处决定
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
operator fun <T> Intent.get(key: String): T = extras?.get(key) as T

/**
 * 以 RESULT_OK 和给定的 extras 结束页面
 */
fun Activity.finish(vararg params: Pair<String, Any?>) {
    setResult(Activity.RESULT_OK, Intent().putExtras(*params))
    finish()
}

/**
 * 打开拨号界面
 */
fun Activity.callPhone(phone: String) {
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}
