// Stand-in for JCore's JCollectionAuth: the stand-in push never wakes or ends anything.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    fun enableAutoWakeup(context: Context, enable: Boolean) {}
    fun enableAppTerminate(context: Context, enable: Boolean) {}
}
