/*
 * Immutable holder for the fields of an order submission, Serializable so it can be passed whole.
 */
package com.lorvitix.cn.model.inventory

import java.io.Serializable

data class SubmitOrderBean(
    val categoryId: Int,
    val introduction: String,
    val modifier: Int,
    val particulars: String,
    val prefectureId: Int,
    val prizeImgList: List<String>,
    val prizeName: String,
    val seriesId: Int,
    val totalInventory: Int
) : Serializable
