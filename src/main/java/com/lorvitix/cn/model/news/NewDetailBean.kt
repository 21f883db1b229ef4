/*
 * Holds one serializable detail record whose properties, unlike those of the comment and reply
 * beans, are all read-only.
 */
package com.lorvitix.cn.model.news

import java.io.Serializable

data class NewDetailBean(
    val content: String,
    val coverUrl: String,
    val id: Long,
    val ifLike: Boolean,
    val introduction: String,
    val issueTime: Long,
    val like: Int,
    val shareNum: Int,
    val title: String
):Serializable
