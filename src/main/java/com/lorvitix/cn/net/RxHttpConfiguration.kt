/*
 * Sets global RxHttp options in init, including a hook that adds token headers to outgoing
 * requests.
 */
package com.lorvitix.cn.net

import com.lorvitix.cn.model.UserInfo

import rxhttp.wrapper.param.Method
import rxhttp.wrapper.param.RxHttp

/**
 * 描 述 : RxHttp 全局配置
 */
object RxHttpConfiguration {

    fun init() {
        RxHttp.setDebug(true)
        // Runs as each request is assembled, so the current UserInfo.token is read then, not at
        // init.
        RxHttp.setOnParamAssembly { param ->
            val method: Method = param.method
            if (!method.isGet()) {
                method.isPost()
            }
            // 所有请求都带上 token 请求头
            param.addHeader("wili-token-strategy", "token")
                .addHeader("wili-access-token", UserInfo.token)
        }
    }
}
