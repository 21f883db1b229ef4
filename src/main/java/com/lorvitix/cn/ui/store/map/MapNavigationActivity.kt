/*
 * Shows a store's name, address and the user's live position on a Baidu map, and hands navigation
 * off to an external map app. The store data arrives as intent extras that are read lazily.
 * initView sets up the map and buttons, and initData starts location once permission is answered.
 * initObservable turns each location fix from the view model into my-location data, a camera move
 * and an address label. The start button opens a bottom sheet whose choice builds a URL from the
 * target coordinates and encoded store name for one of three map apps. Launch failures are caught
 * and shown as a toast.
 */
package com.lorvitix.cn.ui.store.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.ui.TabMainViewModel
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.extension.checkHavePermission
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getTopMargin
import com.lorvitix.cn.utils.extension.setTopMargin
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.log.XLog
import kotlinx.android.synthetic.main.activity_map_navigation.*

/**
 * @description 地图导航
 */
class MapNavigationActivity : BaseActivity<BaseViewModel>(R.layout.activity_map_navigation) {

    // Extras are read on first use, after the activity has its intent; a missing name or address
    // falls back to an empty string, so the labels and the encoded URLs get text rather than null.
    private val storeName by lazy { intent.get<String>("storeName") ?: "" }
    private val storeAddress by lazy { intent.get<String>("storeAddress") ?: "" }
    // These coordinates are written into every navigation URL as the destination, latitude first.
    private val targetLat by lazy { intent.get<Double>("targetLat") }
    private val targetLng by lazy { intent.get<Double>("targetLng") }
    // The provider is scoped to this activity, so the view model and its location session outlive
    // configuration changes; onDestroy stops location explicitly.
    private val locationViewModel by lazy {
        ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this))
            .get(TabMainViewModel::class.java)
    }
    // Assigned in initView from mapView; initObservable and onDestroy both use it, so they depend
    // on initView having run first.
    private lateinit var mBaiduMap: BaiduMap

    override fun initView() {
        // Adds the status bar height to the existing top margin so the back button sits below the
        // status bar; running this again would add the height a second time.
        backAction.setTopMargin(backAction.getTopMargin() + getStatusBarHeight())
        storeNameLabel.text = storeName
        storeAddressLabel.text = storeAddress

        //不显示地图放大缩小按钮
        mapView.showZoomControls(false)
        //不显示比例尺
        mapView.showScaleControl(false)
        mBaiduMap = mapView.map
        // Turns on the my-location layer so that the data passed to setMyLocationData in the
        // observer is drawn; onDestroy turns it off again.
        mBaiduMap.isMyLocationEnabled = true

        backAction.onClick {
            finish()
        }

        startNavigationAction.onClick {
            //外部导航地图的选项框
            QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("百度地图")
                .addItem("高德地图")
                .addItem("腾讯地图")
                .setTitle("请选择外部导航地图")
                .setOnSheetItemClickListener { dialog, _, _, tag ->
                    dialog.dismiss()
                    // The tag is matched against the same three labels passed to addItem; a tag
                    // that matches none of them only closes the sheet.
                    when (tag) {
                        "百度地图" -> {
                            invokeBaiDuMap(this)
                        }
                        "高德地图" -> {
                            invokeAuToNaveMap(this)
                        }
                        "腾讯地图" -> {
                            invokeQQMap(this)
                        }
                    }
                }
                .build()
                .show()
        }
        // The target label repeats the store address already shown in storeAddressLabel.
        targetAddressLabel.text = storeAddress
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Location starts once the permission is answered; fixes arrive through the observer set
        // up in initObservable, and onDestroy stops location updates.
        checkHavePermission(
            permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        ) { locationViewModel.startLocation() }
    }

    override fun initObservable() {
        // LiveData delivers each fix posted under requestLocationDataKey on the main thread while
        // this activity is at least started. Only GPS and network fixes update the map.
        locationViewModel.getMutableLiveData<BDLocation>(locationViewModel.requestLocationDataKey).observe(this, {
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            val errorCode = it.locType
            // 定位结果回调
            if (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeNetWorkLocation) {
                // Toast text is the class simple name followed by the fix's address string.
                showToast("${javaClass.simpleName}${it.addrStr}")
                //保证页面不被销毁
                if (mapView == null) {
                    // Skips only this fix; the observer stays registered for later ones.
                    return@observe
                }
                // The fix's accuracy radius and direction go into the location dot together with
                // its coordinates.
                val locData = MyLocationData.Builder()
                    .accuracy(it.radius)
                    .direction(it.direction)
                    .latitude(it.latitude)
                    .longitude(it.longitude)
                    .build()
                //设置定位数据
                mBaiduMap.setMyLocationData(locData)
                //将更新后的状态设置给地图
                //定义Maker坐标点
                val ll = LatLng(it.latitude, it.longitude)
                // Every accepted fix recentres the camera on the user at zoom 18 with an
                // animation, so the view follows the user rather than the store.
                val builder = MapStatus.Builder()
                builder.target(ll).zoom(18.0f)
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                // Joins the parts with no separators; for example, city 上海市, district 浦东新区, street
                // 世纪大道 and number 100 give 上海市浦东新区世纪大道100.
                currentAddressLabel.text = "${it.city}${it.district}${it.street}${it.streetNumber}"

            } else {
                // Any other locType, error codes included, lands here; the map keeps whatever it
                // last showed.
                showToast(getString(R.string.toast_store_location_fail))
            }
        })
    }

    // MapView gets the activity's resume, pause and destroy calls forwarded so its rendering runs
    // in step with the screen.
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    // Stops location, disables the location layer, then destroys the map view, so the layer is
    // switched off while the map still exists.
    override fun onDestroy() {
        super.onDestroy()
        locationViewModel.stopLocation()
        mBaiduMap.isMyLocationEnabled = false
        mapView.onDestroy()
    }

    ////外部导航URL
    ////百度地图
    val BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap"

    //调用百度地图导航
    fun invokeBaiDuMap(context: Context) {
        // If no app handles the intent, startActivity throws ActivityNotFoundException. It is
        // logged here, and the user is told the map cannot be opened.
        try {
            //location 纬度，经度
            //name 终点名称
            //coord_type 坐标系类型
            val baiduLoc = "baidumap://map/geocoder?" +
                    "location=$targetLat,$targetLng" +
                    "&name=${Uri.encode(storeName)}" +
                    "&coord_type=gcj02"

            //调用百度地图APP
            val uri: Uri = Uri.parse(baiduLoc)
            // For example, target 31.23, 121.47 and store name "A B" give
            // location=31.23,121.47&name=A%20B; Uri.encode keeps spaces and non-ASCII names from
            // breaking the query.
            val intent = Intent()
            // Limits resolution to the Baidu Map package; when that app is absent the launch fails
            // into the catch block.
            intent.setPackage(BAIDUMAP_PACKAGENAME)
            intent.setData(uri)
            context.startActivity(intent) // 启动调用
        } catch (e: java.lang.Exception) {
            // Logs the exception message; toString turns a null message into the text "null".
            XLog.d(LOG_TAG(), e.message.toString())
            showToast("无法打开百度地图")
        }
    }


    ///高德地图
    val AUTONAVI_PACKAGENAME = "com.autonavi.minimap"
    // Builds a route URL to the store and opens it with ACTION_VIEW. No package is set, so any
    // installed app that handles the scheme may open it, and if none does, the exception is caught
    // below.
    fun invokeAuToNaveMap(context: Context) {
        try {
            //dlat 终点纬度
            //dlon 终点经度
            //dname 终点名称
            //dev 起终点是否经过加密 0：不加密，1：加密
            //t 0：速度最快
            //t 1：避免收费
            //t 2：距离最短
            val auToNaveUrl = "androidamap://route?" +
                    "sourceApplication=" +
                    "{Sonny Angel}&" +
                    "dlat=" + targetLat + "&" +
                    "dlon=" + targetLng + "&" +
                    "dname=" + Uri.encode(storeName) + "&" +
                    "dev=0&" +
                    "m=0&" +
                    "t=0"

            // Doubles are appended through toString; for example, 31.23 and 121.47 give
            // dlat=31.23&dlon=121.47.
            val action = Intent(Intent.ACTION_VIEW, Uri.parse(auToNaveUrl))
            action.addCategory(Intent.CATEGORY_DEFAULT)
            context.startActivity(action)
        } catch (e: java.lang.Exception) {
            XLog.d(LOG_TAG(), e.message.toString())
            showToast("无法打开高德地图")
        }

    }

    ////腾讯地图
    val QQMAP_PACKAGENAME = "com.tencent.map"

    //调用腾讯地图导航
    fun invokeQQMap(context: Context) {
        // Requests a driving route to tocoord, given as latitude then longitude, with the encoded
        // store name as the destination label; a failed launch is logged and shown as a toast, as
        // in the other two.
        try {
            //tocoord 纬度，经度
            //referer 第三方应用标识
            //type 导航方式
            //to 终点名称
            val tencentLoc = "qqmap://map/routeplan?" +
                    "type=drive&" +
                    "to=${Uri.encode(storeName)}&" +
                    "tocoord=$targetLat,$targetLng&" +
                    "referer={Sonny Angel}"

            val uri: Uri = Uri.parse(tencentLoc)
            val intent = Intent()
            intent.setData(uri)
            context.startActivity(intent) // 启动调用
        } catch (e: java.lang.Exception) {
            XLog.d(LOG_TAG(), e.message.toString())
            showToast("无法打开腾讯地图")
        }
    }


}
