/*
 * Serializable area entry whose mutable num also changes its data-class equals and hashCode.
 */
package com.lorvitix.cn.model.store

import java.io.Serializable

data class ChooseAreaBean(
        val areaName: String,
        val areaNameUs: String,
        val id: Int,
        var num: Int
) : Serializable
