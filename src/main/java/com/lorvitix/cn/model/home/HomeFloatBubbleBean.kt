package com.lorvitix.cn.model.home

import java.io.Serializable

/**
 * 气泡
 */
data class HomeFloatBubbleBean(
    val bubbleImg: String,
    val bubbleType: Int,
    val linkRelated: String,
    val name: String
):Serializable
