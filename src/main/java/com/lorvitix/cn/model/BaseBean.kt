/*
 * Serializable wrapper pairing any payload with a status of error code and optional message.
 */
package com.lorvitix.cn.model

import java.io.Serializable

data class BaseBean<T>(
    val data: T,
    val status: StatusBean
) : Serializable {
    data class StatusBean(
        val errCode: Int,
        val message: String?
    ) : Serializable
}
