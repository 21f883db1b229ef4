package com.lorvitix.cn.model.message

import java.io.Serializable

/**
 * 未读消息数量: the total of unread messages of every type.
 */
data class NotReadMessageNumberBean(
    val messageTotal: Int
) : Serializable
