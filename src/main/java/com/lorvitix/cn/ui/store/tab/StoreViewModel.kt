package com.lorvitix.cn.ui.store.tab

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.message.NotReadMessageNumberBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.store.StoreBean
import com.lorvitix.cn.net.parser.ResponsePageListParser
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class StoreViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * StoreFragment observes the store page (null when the request failed) and the unread total
     * under these keys.
     */
    val requestStorePageListKey = "requestStorePageListKey"
    val requestStoreNotReadTotalMessageNumberKey = "requestStoreNotReadTotalMessageNumberKey"
    private val requestStorePageNumberKey = "requestStorePageNumberKey"
    // The area and coordinates of the last page 1, which load-more asks again for later pages.
    private var storeListQuery: Triple<String, String?, String?>? = null

    /**
     * 商店列表
     * Without an area the list waits for a location fix: location starts here, and StoreFragment's
     * requestLocationDataKey observer asks again with the matched area and the coordinates.
     * @param areaId 地区id
     * @param longitude 经度
     * @param latitude 纬度
     * @param isRefresh 是否从第一页重新加载
     */
    fun requestStorePageList(areaId: String? = null, longitude: String? = null, latitude: String? = null, isRefresh: Boolean = false) {
        if (areaId == null) {
            startLocation()
            return
        }
        val pageNumber = if (isRefresh) 1 else getMutableLiveData<Int>(requestStorePageNumberKey).value ?: 1
        if (isRefresh) storeListQuery = Triple(areaId, longitude, latitude)
        requestLifeScope(onError = {
            getMutableLiveData<PageBean<StoreBean>?>(requestStorePageListKey).postValue(null)
        }) {
            val data = RxHttp.get("api/shop/list")
                .add("areaId", areaId)
                .add("longitude", longitude)
                .add("latitude", latitude)
                .add("page", pageNumber)
                .add("count", 10)
                .await(object : ResponsePageListParser<StoreBean>() {})
            getMutableLiveData<Int>(requestStorePageNumberKey).postValue(data.page + 1)
            getMutableLiveData<PageBean<StoreBean>?>(requestStorePageListKey).postValue(data)
        }
    }

    /** The next page of the list that the last page 1 showed. */
    fun requestStoreNextPage() {
        storeListQuery?.let { (areaId, longitude, latitude) -> requestStorePageList(areaId, longitude, latitude) }
    }

    //未读消息数量
    fun requestNotReadMessage() {
        requestLifeScope {
            val data = RxHttp.get("api/message/getNotReadMessageNum")
                .await(object : ResponseParser<NotReadMessageNumberBean>() {})
            getMutableLiveData<NotReadMessageNumberBean>(requestStoreNotReadTotalMessageNumberKey).postValue(data)
        }
    }
}
