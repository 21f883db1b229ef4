/*
 * Fetches one mileage entry's detail and claims its award over HTTP inside requestLifeScope. Each
 * outcome is posted to a LiveData looked up by one of the two key strings, so observers must use
 * the same keys.
 */
package com.lorvitix.cn.ui.mine.sa_integral.mileage

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.mileage.MileageDetailBean
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MileageBadgeViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestMileageDetailKey = "requestMileageDetailKey"
    val requestMileageReceiveAwardKey = "requestMileageReceiveAwardKey"

    fun requestMileageDetail(id: String) {
        requestLifeScope {
            val mileageDetail = RxHttp.get("api/mileage/detail")
                .add("id", id)
                .await(object : ResponseParser<MileageDetailBean>() {})
            getMutableLiveData<MileageDetailBean>(requestMileageDetailKey).postValue(mileageDetail)
        }
    }

    fun requestReceiveAward(id: String) {
        requestLifeScope {
            RxHttp.postJson("api/mileage/achieve")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            // Posts the id that was passed in, not the response body, so observers learn which
            // entry was claimed. This line is reached only after await returns without throwing.
            getMutableLiveData<String>(requestMileageReceiveAwardKey).postValue(id)
        }
    }

}
