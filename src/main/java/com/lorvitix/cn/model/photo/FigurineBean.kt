/*
 * Immutable category record; as a data class, equality compares all five constructor fields.
 */
package com.lorvitix.cn.model.photo

import java.io.Serializable

data class FigurineBean(
    val categoryName: String,
    val createdAt: Long,
    val id: String,
    val seriesNum: Int,
    val sort: Int,
    ) : Serializable {

}
