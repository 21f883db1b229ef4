// Stand-in for the Baidu map SDK's BaiduMap and its status classes: keeps the map's state, draws nothing.
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

class BaiduMap {
    var isMyLocationEnabled = false
    /** The last location set while the location layer was on. */
    var myLocation: MyLocationData? = null
        private set
    /** The last status moved to; its target is the map's centre. */
    var mapStatus: MapStatus? = null
        private set

    fun setMyLocationData(data: MyLocationData) {
        if (isMyLocationEnabled) myLocation = data
    }

    fun animateMapStatus(update: MapStatusUpdate) { mapStatus = update.status }
}

class MyLocationData(val latitude: Double, val longitude: Double) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        // Nothing is drawn, so the accuracy circle and the heading are not kept.
        fun accuracy(accuracy: Float) = this
        fun direction(direction: Float) = this
        fun build() = MyLocationData(latitude, longitude)
    }
}

class MapStatus(val target: LatLng?) {
    class Builder {
        private var target: LatLng? = null

        fun target(target: LatLng) = apply { this.target = target }
        // Nothing is drawn, so the zoom is not kept.
        fun zoom(zoom: Float) = this
        fun build() = MapStatus(target)
    }
}

class MapStatusUpdate internal constructor(val status: MapStatus)

object MapStatusUpdateFactory {
    fun newMapStatus(status: MapStatus) = MapStatusUpdate(status)
}
