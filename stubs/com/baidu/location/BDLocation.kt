// Stand-in for the Baidu location SDK's BDLocation: one fix from Android's LocationManager, with its address.
package com.baidu.location

class BDLocation : java.io.Serializable {
    /** [TypeGpsLocation], [TypeNetWorkLocation], or 0 when no fix was found. */
    var locType = 0
    var latitude = 0.0
    var longitude = 0.0
    var radius = 0f
    var direction = 0f
    var country = ""
    var province = ""
    var city = ""
    var district = ""
    var street = ""
    var streetNumber = ""
    var addrStr = ""

    companion object {
        // The app compares locType with 61 and 161 (ChooseAreaActivity)
        const val TypeGpsLocation = 61
        const val TypeNetWorkLocation = 161
    }
}
