package com.lorvitix.cn.ui

import java.io.Serializable

/**
 * 积分接近档位弹窗数据：还差的积分和该档位所需积分
 */
data class PopIntegralBean(
    val differenceIntegral: Int,
    val gradeScore: Int
) : Serializable
