/*
 * Loads the mileage list and swaps the shown badge over HTTP calls run in requestLifeScope. Each
 * result is posted to a LiveData fetched by its key string.
 */
package com.lorvitix.cn.ui.mine.sa_integral.mileage

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.mileage.MileageListBean
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MileageViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestMileageDataKey = "requestMileageDataKey"
    val requestChangeMileageBadgeKey = "requestChangeMileageBadgeKey"

    fun requestMileageData() {
        requestLifeScope {
            val list = RxHttp.get("api/mileage/list")
                .await(object : ResponseParser<MileageListBean>() {})
            getMutableLiveData<MileageListBean>(requestMileageDataKey).postValue(list)
        }
    }

    fun requestChangeMileageBadge(id: String) {
        requestLifeScope {
            RxHttp.get("api/mileage/replaceModel")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            // The parsed response string is discarded, and the posted id tells observers which
            // badge the replace call succeeded for. Nothing is posted if await throws.
            getMutableLiveData<String>(requestChangeMileageBadgeKey).postValue(id)
        }
    }

}
