/*
 * Immutable holder for one inventory record; equality and copy work field by field, and
 * Serializable lets it be passed whole.
 */
package com.lorvitix.cn.model.inventory

import java.io.Serializable

data class InventoryBean(
    val createdAtLong: Long,//订单的创建时间
    val id: Long,
    val ifCommitShopOrder: Boolean,
    val ifExpire: Boolean,//代表是否失效
    val matchingTimeLong: Long,//匹配完成的时间，时间戳Long格式
    val orderId: String,
    val prizeName: String,
    val status: Int,
    val styleImg: String,
    val styleName: String
) : Serializable
