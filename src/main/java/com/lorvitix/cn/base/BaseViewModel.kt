/*
 * Base view model whose keyed data lives in a SavedStateHandle and is exposed as LiveData, plus a
 * coroutine request helper used by the user-detail and upload-parameter calls. Location runs
 * through a lazily created Baidu LocationClient: startLocation triggers a fix, the listener stores
 * it under requestLocationDataKey, then stops the client, so observers of that key get each
 * result. onCleared stops the client only if it was ever created. It also sends WeChat web-page
 * shares and computes great-circle distances.
 */
package com.lorvitix.cn.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.ams.CosParamBean
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.net.exception.getMsg
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.extension.showToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.CoroutineScope
import rxhttp.await
import rxhttp.wrapper.param.RxHttp
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

open class BaseViewModel(val state: SavedStateHandle) : ViewModel() {

    val requestLocationDataKey = "requestLocationDataKey"

    /**
     * The LiveData is backed by the handle, so a value set through saveKeyData reaches its
     * observers.
     */
    fun <T> getMutableLiveData(key: String): MutableLiveData<T> = state.getLiveData(key)

    /**
     * 判断key相同的情况下赋值保证logic一致
     */
    fun <T> saveKeyData(key: String, value: T) {
        // An equal value already stored is skipped, so observers get no repeated emission for the
        // same data.
        if (state.contains(key) && state.get<T>(key)!! == value) {
            return
        }
        state.set(key, value)
    }

    /**
     * 协程网络请求
     * @param block suspend CoroutineScope.() -> Unit 具体执行代码块
     * @param onFinally 结束流程代码块
     */
    fun ViewModel.requestLifeScope(start: (() -> Unit)? = null, onError: ((e: Throwable) -> Unit)? = null, onFinally: (() -> Unit)? = null, block: suspend CoroutineScope.() -> Unit) {
        // The error callback gets the thrown exception; without one the error's message is toasted. The
        // final block runs when the request ends, whether it succeeded or failed.
        rxLifeScope.launch({ block() }, { onError?.invoke(it) ?: showToast(it.getMsg() ?: "") },
                { start?.invoke() }, { onFinally?.invoke() })

    }


    /**
     * 重新获取用户详情并保存，成功后回调
     */
    fun refreshUserDetail(successBlock: (LoginRsp) -> Unit = {}) {
        // No onError is passed, so failures fall back to the toast; UserInfo is updated before
        // successBlock runs.
        requestLifeScope {
            val userDetail = RxHttp.get("api/user/detail")
                .await(object : ResponseParser<LoginRsp>() {})
            UserInfo.userInfo = userDetail
            successBlock(userDetail)
        }
    }

    /**
     * 获取 COS 上传参数并保存到 UserInfo.cosParam
     */
    fun requestCosParam() {
        requestLifeScope {
            UserInfo.cosParam = RxHttp.get("api/upload/getPublicToken")
                .await(object : ResponseParser<CosParamBean>() {})
        }
    }

    /**
     * 分享到微信
     * @param url String
     * @param newsTitle String
     * @param newsDescription String
     * @param imageByteArray ByteArray
     * @param shareToSession Boolean 是否分享到会话 true / 分享到朋友圈 false
     */
    fun shareToWeChat(url: String, newsTitle: String, newsDescription: String, imageByteArray: ByteArray, shareToSession: Boolean) = BaseApp.wxApi?.sendReq(SendMessageToWX.Req().apply {
        // Sent as the request's transaction tag.
        transaction = "sa-sa-sa"
        message = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url }).apply {
            title = newsTitle
            description = newsDescription
            thumbData = imageByteArray
        }
        // shareToSession true posts to a chat, false to the timeline; the call returns sendReq's
        // result, or false when wxApi is null.
        scene = if (shareToSession) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
    }) ?: false

    private val locationListener by lazy {
        object : BDAbstractLocationListener() {

            /**
             * The client stops after every callback, even a null one, so each startLocation gives
             * at most one stored fix.
             */
            override fun onReceiveLocation(location: BDLocation?) {
                location?.let {
                    saveKeyData(requestLocationDataKey, it)
                }
                stopLocation()
            }
        }
    }
    /**
     * Kept as a Lazy so onCleared can check isInitialized without creating a client only to stop
     * it.
     */
    private val mLocationClientLazy = lazy {
        LocationClient(BaseApp.application).apply {
            registerLocationListener(locationListener)
            val option = LocationClientOption()
            option.setOpenGps(true)
            option.setIsNeedAddress(true)
            option.setNeedNewVersionRgc(true)
            // Fixes are reported in Baidu's bd09ll coordinate type.
            option.setCoorType("bd09ll")
            option.setIgnoreKillProcess(true)
            option.SetIgnoreCacheException(false)
            option.setNeedNewVersionRgc(true)
            option.setEnableSimulateGps(true)
            setLocOption(option)
        }
    }
    private val mLocationClient: LocationClient by mLocationClientLazy

    /**
     * 开启定位
     */
    fun startLocation() {
        // A running client only needs a new request; a stopped one must be started first.
        mLocationClient.let {
            if (it.isStarted) {
                it.requestLocation()
            } else {
                it.start()
                it.requestLocation()
            }
        }
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        mLocationClient.stop()
    }

    // A client still locating when the view model is cleared is stopped, so its listener no longer
    // keeps the view model.
    override fun onCleared() {
        if (mLocationClientLazy.isInitialized()) stopLocation()
    }


    /*转化成弧度*/
    private fun rad(d: Double): Double {
        return d * Math.PI / 180.0
    }

    /**
     * 根据经纬度，计算两点间的直线距离
     */
    fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val EARTH_RADIUS = 6378.137 //地球半径
        val radLat1 = rad(lat1)
        val radLat2 = rad(lat2)
        val a = radLat1 - radLat2
        val b = rad(lng1) - rad(lng2)
        // Haversine distance in kilometres, scaled by 10000 so the rounding below keeps four
        // decimal places of a kilometre.
        var distance = 2 * asin(sqrt(sin(a / 2).pow(2.0) + cos(radLat1) * cos(radLat2) * sin(b / 2).pow(2.0))) * EARTH_RADIUS * 10000.0
        distance = (distance.roundToInt() / 10000.0)
        // Converts to metres: 0.001 degrees of latitude apart gives about 0.111319 km, times 10000
        // is 1113.19, rounded to 1113, which is 0.1113 km and returns 111.3.
        return distance * 1000
    }


}
