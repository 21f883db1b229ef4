/*
 * Wraps a mutable list of stores, each holding icon, name, address and distance strings.
 */
package com.lorvitix.cn.model

import java.io.Serializable

data class StoreListBean(var storeList: List<StoreBean>) : Serializable {
    data class StoreBean(
        var storeIcon: String,
        var storeName: String,
        var storeAddress: String,
        var storeAddressDistance: String
    ) : Serializable
}
