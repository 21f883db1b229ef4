/*
 * Starts activities from a fragment through its host activity and does nothing when no activity is
 * attached.
 */
package com.lorvitix.cn.utils.extension

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Fragment相关拓展方法
 */

inline fun <reified TARGET: Activity> Fragment.enterActivity(vararg params:Pair<String,Any?>){
    activity?.run {
        startActivity(Intent(this,TARGET::class.java).putExtras(*params))
    }
}

fun Fragment.enterActivity(intent: Intent){
    activity?.run {
        startActivity(intent)
    }
}
