/*
 * Holds one shop's address, name, image, coordinates and distance, and is Serializable for Java
 * serialization.
 */
package com.lorvitix.cn.model.store

import java.io.Serializable

/**
 * Equality and hashCode use all seven fields, including distance.
 */
data class StoreBean(
    val address: String,//店铺地址
    val distance: Double,//距离我的位置距离
    val id: Long,
    val latitude: Double,//纬度
    val longitude: Double,//经度
    val shopImg: String,
    val shopName: String//店铺名
) : Serializable
