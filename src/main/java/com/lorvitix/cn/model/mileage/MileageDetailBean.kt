/*
 * Holds one mileage entry as a value type; Serializable lets Java object serialization write it
 * whole.
 */
package com.lorvitix.cn.model.mileage

import java.io.Serializable

data class MileageDetailBean(
    val condition: String,
    val finishStr: String,
    val id: Long,
    val ifReach: Boolean,
    val ifReceive: Boolean,
    val mileageImg: String,
    val name: String,
    val score: Int,
    val used: Boolean
) : Serializable
