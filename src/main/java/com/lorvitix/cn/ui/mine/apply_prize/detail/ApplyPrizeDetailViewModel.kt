/*
 * Loads a prize's details and style list, fetches its style inventory, and submits an exchange
 * request, each inside requestLifeScope. Results are not returned; each is posted to the
 * MutableLiveData found under one of the string keys below. The detail and style results are
 * posted only after both of their requests finish.
 */
package com.lorvitix.cn.ui.mine.apply_prize.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.integral.PrizeListBean
import com.lorvitix.cn.model.integral.PrizeStyleListBean
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 礼品兑换详情
 */
class ApplyPrizeDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Each key names the LiveData that getMutableLiveData gives back, so an observer must use the
     * same string to receive the matching result.
     */
    val requestPrizeDetailKey = "requestPrizeDetailKey"
    val requestPrizeStyleKey = "requestPrizeStyleKey"
    val requestPrizeStyleInventoryKey = "requestPrizeStyleInventoryKey"
    val requestApplyPrizeSuccessKey = "requestApplyPrizeSuccessKey"

    /**
     * 请求礼品信息
     */
    fun requestPrizeDetail(id: String) {
        requestLifeScope(onFinally = ::hideLoadingTipDialog) {
            // The two GET calls run one after the other, and the style call starts only once the
            // prize call returns. An exception from either call skips both posts below.
            val prizeListBean = withContext(Dispatchers.Default) {
                RxHttp.get("api/prize/getPrize")
                    .add("id", id)
                    .await(PrizeListParser())
            }
            val prizeStyleListBean = withContext(Dispatchers.Default) {
                RxHttp.get("api/prize/getPrizeStyle")
                    .add("id", id)
                    .await(PrizeStyleListParser())
            }
            getMutableLiveData<PrizeListBean>(requestPrizeDetailKey).postValue(prizeListBean)
            getMutableLiveData<PrizeStyleListBean>(requestPrizeStyleKey).postValue(prizeStyleListBean)
        }
    }

    /**
     * 获取礼品规格库存
     */
    fun requestPrizeInventory(id: String) {
        // No onFinally is passed here, so unlike the other two requests this one does not hide the
        // loading dialog.
        requestLifeScope {
            val inventory = RxHttp.get("api/prize/prizeStyleInventory")
                .add("id", id)
                .await(PrizeInventoryParser())
            getMutableLiveData<Int>(requestPrizeStyleInventoryKey).postValue(inventory)
        }
    }

    /**
     * 申请兑换礼品
     */
    fun requestApplyPrize(id: String, gradeId: String) {
        requestLifeScope(onFinally = ::hideLoadingTipDialog) {
            RxHttp.get("api/prize/applyPrize")
                .add("id", id)
                .add("gradeId", gradeId)
                .await(ApplyPrizeStringParser())
            // The response string is discarded, and posting an empty string only tells observers
            // that the exchange request returned without error.
            getMutableLiveData<String>(requestApplyPrizeSuccessKey).postValue("")
        }
    }

}
