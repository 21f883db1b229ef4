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

class MyLocationData(val latitude: Double, val longitude: Double, val accuracy: Float, val direction: Float) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var accuracy = 0f
        private var direction = 0f

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun accuracy(accuracy: Float) = apply { this.accuracy = accuracy }
        fun direction(direction: Float) = apply { this.direction = direction }
        fun build() = MyLocationData(latitude, longitude, accuracy, direction)
    }
}

class MapStatus(val target: LatLng?, val zoom: Float) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0f

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun build() = MapStatus(target, zoom)
    }
}

class MapStatusUpdate internal constructor(val status: MapStatus)

object MapStatusUpdateFactory {
    fun newMapStatus(status: MapStatus) = MapStatusUpdate(status)
}
