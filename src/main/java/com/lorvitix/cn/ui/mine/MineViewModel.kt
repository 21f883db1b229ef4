/*
 * ViewModel for the mine page that requests the total unread message count and posts it under a
 * key that the page observes.
 */
package com.lorvitix.cn.ui.mine

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.message.NotReadMessageNumberBean
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 我的页面的ViewModel
 */
class MineViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * MineFragment observes the unread total under this key.
     */
    val requestNotReadTotalMessageNumberKey = "requestNotReadTotalMessageNumberKey"

    //未读消息数量
    fun requestNotReadMessageNumber() {
        requestLifeScope {
            // Sends no type parameter, unlike MyMessageViewModel, which adds type 1 for the system
            // tab.
            val data = RxHttp.get("api/message/getNotReadMessageNum")
                .await(object : ResponseParser<NotReadMessageNumberBean>() {})
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadTotalMessageNumberKey).postValue(data)
        }
    }
}
