// Stand-in for the Baidu map SDK's MapView: a plain background holding a BaiduMap's state.
package com.baidu.mapapi.map

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val map = BaiduMap()

    init {
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8))
    }

    // A real map draws these controls, pauses and frees its tiles here; the plain background has nothing to do.
    fun showZoomControls(show: Boolean) {}
    fun showScaleControl(show: Boolean) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
}
