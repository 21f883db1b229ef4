// Stand-in for the Baidu map SDK's MapView: a plain background holding a BaiduMap's state.
package com.baidu.mapapi.map

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val map = BaiduMap()
    var zoomControlsShown = true
        private set
    var scaleControlShown = true
        private set

    init {
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8))
    }

    fun showZoomControls(show: Boolean) { zoomControlsShown = show }
    fun showScaleControl(show: Boolean) { scaleControlShown = show }

    // A real map renderer pauses and frees its tiles here; the plain background has nothing to do.
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
}
