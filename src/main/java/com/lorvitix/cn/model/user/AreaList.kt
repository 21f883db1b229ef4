/*
 * Serializable area node whose nullable children list holds further AreaList nodes, forming a
 * tree.
 */
package com.lorvitix.cn.model.user

import java.io.Serializable

data class AreaList(
    val children: List<AreaList>?,
    val code: String,
    val id: String,
    val name: String,
    val name_hans: String,
    val name_jp: String,
    val name_us: String,
    val super_id: String
) : Serializable
