/*
 * ViewModel that fetches the home background and the bubble list with RxHttp inside
 * requestLifeScope. Each result is posted to a LiveData held under a string key that HomeFragment
 * observes.
 */
package com.lorvitix.cn.ui.home

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.home.HomeBackgroundBean
import com.lorvitix.cn.model.home.HomeFloatBubbleBean
import com.lorvitix.cn.net.parser.ResponseListParser
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 首页的ViewModel：背景图和气泡列表
 */
class HomeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * HomeFragment observes under these same keys.
     */
    val homeBackgroundKey = "homeBackgroundKey"
    /**
     * These keys only name the LiveData slots, and BaseViewModel looks them up with
     * getMutableLiveData.
     */
    val homeBubbleListKey = "homeBubbleListKey"

    fun requestHomeBackground() {
        requestLifeScope {
            val data = RxHttp.get("api/function/getBackground")
                .await(object : ResponseParser<HomeBackgroundBean>() {})
            // postValue is used so the result can be delivered from any thread; only successful
            // awaits reach this line.
            getMutableLiveData<HomeBackgroundBean>(homeBackgroundKey).postValue(data)
        }
    }

    fun requestHomeBubbleList() {
        requestLifeScope {
            val data = RxHttp.get("api/bubble/list")
                .await(object : ResponseListParser<HomeFloatBubbleBean>() {})
            // ResponseListParser parses the response into a list of bubbles.
            getMutableLiveData<List<HomeFloatBubbleBean>>(homeBubbleListKey).postValue(data)
        }
    }
}
