/*
 * Fetches the prizes for a grade id and publishes the parsed list as live data under
 * requestPrizeListKey, which ApplyPrizeActivity observes to fill its grid.
 */
package com.lorvitix.cn.ui.mine.apply_prize

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.integral.PrizeListBean
import com.lorvitix.cn.net.parser.ResponseListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * @description: ApplyPrizeViewModel
 */
class ApplyPrizeViewModel (state: SavedStateHandle) : BaseViewModel(state){

    /** 获取可领取礼品 LiveData 唯一标识*/
    val requestPrizeListKey = "requestPrizeListKey"

    /**
     * 获取可领取礼品
     */
    fun requestPrizeList(id: String){
        requestLifeScope {
            val responseListParser = object : ResponseListParser<PrizeListBean>(){}
            // A GET request with the grade id added as the "id" parameter.
            RxHttp.get("api/prize/listPrize")
                .add("id",id)
                .await(responseListParser)
                .run {
                // Uses postValue rather than setValue, so the list can be delivered even when this
                // block runs off the main thread.
                getMutableLiveData<List<PrizeListBean>>(requestPrizeListKey).postValue(this) }
        }
    }

}
