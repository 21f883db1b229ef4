/*
 * ViewModel for the message screen that fetches the unread count for the system tab and posts it
 * to a keyed LiveData observed by MyMessageActivity.
 */
package com.lorvitix.cn.ui.mine.message

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.message.NotReadMessageNumberBean
import com.lorvitix.cn.net.parser.ResponseParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 我的消息页面的ViewModel; SystemMessageFragment asks it again after a message is read.
 */
class MyMessageViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * MyMessageActivity observes the result under this key.
     */
    val requestNotReadMessageNumberKey = "requestNotReadMessageNumberKey"

    //系统消息未读数量 (shown on the system tab)
    fun requestNotReadMessageNumber() {
        requestLifeScope {
            // The type 1 parameter limits the count to system messages, unlike MineViewModel's
            // total.
            val data = RxHttp.get("api/message/getNotReadMessageNum")
                .add("type", 1)
                .await(object : ResponseParser<NotReadMessageNumberBean>() {})
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageNumberKey).postValue(data)
        }
    }
}
