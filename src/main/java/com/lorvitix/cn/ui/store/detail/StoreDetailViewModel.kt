/*
 * Fetches one shop's details over HTTP and posts the parsed result to live data stored under
 * requestStoreDetailKey, where observers read it.
 */
package com.lorvitix.cn.ui.store.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.store.StoreDetailBean
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.wrapper.param.RxHttp
import rxhttp.await

class StoreDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestStoreDetailKey = "requestStoreDetailKey"
    private var checkInStateKey = "checkInStateKey"
    fun requestStoreDetail(shopId: String){
        // The %1\$s placeholder is filled with shopId, so shopId 42 requests api/shop/get/42.
        requestLifeScope { RxHttp.get("api/shop/get/%1\$s",shopId).await(object : ResponseParser<StoreDetailBean>() {}).run {
            // postValue lets the result be delivered from a background thread.
            this@StoreDetailViewModel.getMutableLiveData<StoreDetailBean>(requestStoreDetailKey).postValue(this)
        } }

    }
}
