// Stand-in for the Baidu location SDK's LocationClient, option and listener: answers from Android's LocationManager.
package com.baidu.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.io.IOException

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

class LocationClientOption {
    internal var openGps = false
    internal var needAddress = false

    fun setOpenGps(open: Boolean) { openGps = open }
    fun setIsNeedAddress(need: Boolean) { needAddress = need }
    // Coordinates are Android's own (WGS-84); the other options change nothing here.
    fun setCoorType(coorType: String) {}
    fun setNeedNewVersionRgc(need: Boolean) {}
    fun setIgnoreKillProcess(ignore: Boolean) {}
    fun SetIgnoreCacheException(ignore: Boolean) {}
    fun setEnableSimulateGps(enable: Boolean) {}
}

class LocationClient(private val context: Context) {
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private var option = LocationClientOption()
    var isStarted = false
        private set

    fun registerLocationListener(listener: BDAbstractLocationListener) { listeners += listener }
    fun setLocOption(option: LocationClientOption) { this.option = option }
    fun start() { isStarted = true }
    fun stop() { isStarted = false }

    /** Reads the last known fix now and hands it to the listeners on the main thread. */
    fun requestLocation() {
        if (!isStarted) return
        val location = locate()
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onReceiveLocation(location) } }
    }

    /** The last known fix from GPS (when the option opens it), else from the network; locType 0 when there is none. */
    private fun locate(): BDLocation {
        val result = BDLocation()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOfNotNull(LocationManager.GPS_PROVIDER.takeIf { option.openGps }, LocationManager.NETWORK_PROVIDER)
        val (provider, fix) = try {
            providers.firstNotNullOfOrNull { p -> manager.getLastKnownLocation(p)?.let { p to it } }
        } catch (e: SecurityException) {
            null
        } ?: return result
        result.locType = if (provider == LocationManager.GPS_PROVIDER) BDLocation.TypeGpsLocation else BDLocation.TypeNetWorkLocation
        result.latitude = fix.latitude
        result.longitude = fix.longitude
        result.radius = fix.accuracy
        result.direction = fix.bearing
        if (option.needAddress && Geocoder.isPresent()) try {
            Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()?.let {
                result.country = it.countryName ?: ""
                result.province = it.adminArea ?: ""
                result.city = it.locality ?: ""
                result.district = it.subLocality ?: ""
                result.street = it.thoroughfare ?: ""
                result.streetNumber = it.subThoroughfare ?: ""
                result.addrStr = it.getAddressLine(0) ?: ""
            }
        } catch (e: IOException) {
            // 无网络时地址留空
        }
        return result
    }
}
