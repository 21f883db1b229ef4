package com.lorvitix.cn.model.integral

import java.io.Serializable

/**
 * 奖品列表的数据bean
 */
data class PrizeListBean(
        val id: String,
        val categoryId: Long,
        val ifPutaway: Boolean,
        val introduction: String,
        val modifier: Long,
        val particulars: String,
        val prefectureId: Long,
        val prizeImgList: List<String>,
        val prizeName: String,
        val seriesId: Long,
        val totalInventory: Int
) : Serializable
