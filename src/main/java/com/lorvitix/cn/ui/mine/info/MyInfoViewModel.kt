/*
 * Logs the user out on the server, then clears local user data, shows the server's returned text,
 * posts "LOG_OUT" on the bus and runs the caller's callback, in that order, inside
 * requestLifeScope.
 */
package com.lorvitix.cn.ui.mine.info

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MyInfoViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    fun logout(block: () -> Unit) {
        requestLifeScope {
            val data: String = RxHttp.postJson("api/login/logout")
                .await(object : ResponseParser<String>() {});
            UserInfo.clear()
            showToast(data)
            LiveDataBus.postBus("LOG_OUT")
            block()
        }

    }

}
