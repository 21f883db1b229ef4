/*
 * Loads the score detail list in pages of ten. It keeps the next page number in saved-state live
 * data so that repeated calls advance through the pages, and posts each response under
 * requestScoreDetailListKey.
 */
package com.lorvitix.cn.ui.mine.sa_integral.detail

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.integral.IntegralDetailBean

import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.awaitResponse

class IntegralDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    private val requestScoreDetailListPageKey = "requestScoreDetailListPageKey"
    val requestScoreDetailListKey = "requestScoreDetailListKey"

    fun requestScoreDetailPage(refresh: Boolean = false) {
        // Starts at page 1 when no page is stored yet, and a refresh forces page 1 again.
        var requestPage = getMutableLiveData<Int>(requestScoreDetailListPageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }

        requestLifeScope {
            val integralDetailBean =
                RxHttp
                    .postJson("api/score/scoreDetail?page=${requestPage}&count=10")
                    .awaitResponse<IntegralDetailBean>()

            // The next request asks for the page after the one the server reports, not the one
            // after requestPage.
            getMutableLiveData<Int>(requestScoreDetailListPageKey).value = integralDetailBean.pagerRsp.page + 1
            getMutableLiveData<IntegralDetailBean>(requestScoreDetailListKey).postValue(integralDetailBean)
        }
    }
}
