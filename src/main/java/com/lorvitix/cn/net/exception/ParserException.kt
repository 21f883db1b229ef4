/*
 * Wraps a server status object as an exception, exposing its message and error code.
 */
package com.lorvitix.cn.net.exception

import com.lorvitix.cn.model.BaseBean

/**
 * 描 述 : 服务端返回错误状态时的解析异常
 */
class ParserException(private val statusBean: BaseBean.StatusBean) : Exception() {

    override val message: String?
        get() = statusBean.message

    val errCode: Int?
        get() = statusBean.errCode
}
