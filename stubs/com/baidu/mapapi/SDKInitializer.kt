// Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map needs no set-up.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    fun initialize(context: Context) {}
}
