/*
 * Pages through the user's storehouse prize list and submits order numbers for storehouse entries,
 * publishing results through keyed LiveData from the base class. The next page number is kept in
 * its own LiveData under a private key, so repeated calls without refresh move forward page by
 * page.
 */
package com.lorvitix.cn.ui.mine.inventory

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.inventory.InventoryBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.net.parser.ResponsePageListParser
import com.lorvitix.cn.net.parser.ResponseParser

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MyInventoryViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestInventoryListKey = "requestInventoryListKey"
    private val requestInventoryListPageKey = "requestInventoryListPageKey"

    /** 用户仓库奖品列表
     * @param status 仓库奖品的状态 1：已提交订单号，2：已匹配，3：已失效
     * @param refresh 是否从第一页重新加载
     * */
    fun requestInventoryList(
        status: Int,
        refresh: Boolean = false
    ) {
        // Without refresh this uses the stored next page, or 1 before any request has succeeded.
        val pageNumber = if (refresh) 1 else getMutableLiveData<Int>(requestInventoryListPageKey).value ?: 1
        requestLifeScope {
            val data = RxHttp.get("api/storehouse/paginate")
                .add("status", status)
                .add("page", pageNumber)
                .add("count", 10)
                .await(object : ResponsePageListParser<InventoryBean>() {})
            // Stored only after await returns, so a failed request leaves the page unchanged and
            // the next call retries it; a response with page 2 makes the next call ask for page 3.
            getMutableLiveData<Int>(requestInventoryListPageKey).value = data.page + 1
            getMutableLiveData<PageBean<InventoryBean>>(requestInventoryListKey).postValue(data)
        }
    }

    /** 库存提交订单号
     * @param orderId 订单编号
     * @param storehouseId 库存id
     */
    val requestSubmitOrderNumberKey = "requestSubmitOrderNumberKey"
    fun requestSubmitOrderNumber(orderId: String, storehouseId: String) {
        requestLifeScope {
            RxHttp.postForm("api/storehouse/submitOrder")
                .add("orderId", orderId)
                .add("storehouseId", storehouseId)
                .await(object : ResponseParser<String>() {})
            // The response body is dropped; the empty string only signals observers that the
            // submit succeeded.
            getMutableLiveData<String>(requestSubmitOrderNumberKey).postValue("")
        }
    }
}
