/*
 * Groups a grade list, score orders and mileage fields with the user's integral into one
 * serializable listing; IntegralDetailBean reuses ScoreOrder for its paged orders.
 */
package com.lorvitix.cn.model.integral

import java.io.Serializable

data class IntegralListBean(
    val gradeList: List<Grade>,
    val maxGrade: Int,
    val scoreOrderList: List<ScoreOrder>,
    val mileageId: Int,
    val mileageImg: String,
    val mileageName: String,
    val mileageScore: Int,
    val userIntegral: Int
): Serializable {

    /**
     * Carries the same id, score and hasApply fields as IntegralInfoListBean, without an origin.
     */
    data class Grade(
        val hasApply: Boolean,
        val id: String,
        val score: Int
    ): Serializable

    /**
     * Keeps the creation time both as text and as a Long, and holds originalIntegral and
     * settlementIntegral beside integral.
     */
    data class ScoreOrder(
        val createdAt: String,
        val createdAtLong: Long,
        val id: String,
        val integral: Int,
        val orderCode: String,
        val originalIntegral: Int,
        val scoreOrigin: Int,
        val settlementIntegral: Int,
        val userId: Long
    ): Serializable
}
