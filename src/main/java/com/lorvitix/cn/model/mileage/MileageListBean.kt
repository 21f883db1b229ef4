/*
 * Groups mileage entries with three integer counts; entries must also be Serializable for the list
 * to serialize.
 */
package com.lorvitix.cn.model.mileage

import java.io.Serializable

data class MileageListBean(
    val mileageList: List<Mileage>,
    val mileageScore: Int,
    val reachNum: Int,
    val total: Int
) : Serializable {
    /**
     * Here id is a String, and used is the one var.
     */
    data class Mileage(
        val condition: String,
        val id: String,
        val ifReach: Boolean,
        val ifReceive: Boolean,
        val mileageImg: String,
        val name: String,
        var used: Boolean
    ) : Serializable
}
