/*
 * Immutable prefecture record tied to a category through its Long categoryId.
 */
package com.lorvitix.cn.model.photo

import java.io.Serializable

data class FigurineZonePageBean(
    val categoryId: Long,
    val id: String,
    val prefectureImg: String,
    val prefectureName: String,
    val seriesNum: Int,
    val sort: Int
) : Serializable
