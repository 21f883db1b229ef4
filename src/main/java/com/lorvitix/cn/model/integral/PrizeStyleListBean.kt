/*
 * Pairs a prize's image list with its style entries; both classes are Serializable, so the whole
 * object can be Java-serialized.
 */
package com.lorvitix.cn.model.integral

import java.io.Serializable

/**
 * 款型集合列表的数据bean
 */
data class PrizeStyleListBean(
        val prizeImgList: List<String>,
        val prizeStyleDetailList: List<PrizeStyleBean>
) : Serializable {
    /**
     * This must stay Serializable, or serializing an outer bean whose list is not empty throws
     * NotSerializableException.
     */
    data class PrizeStyleBean(
            val id: Long,
            val inventory: Int,
            val prizeId: Long,
            val styleImg: String,
            val styleName: String
    ): Serializable
}
