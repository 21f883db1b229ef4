/*
 * Immutable news item value; equality covers all five fields, and Java serialization is supported.
 */
package com.lorvitix.cn.model.news

import java.io.Serializable

data class NewsDataBean(
    val coverUrl: String,
    val id: Long,
    val introduction: String,
    val issueTime: Long,
    val title: String
) : Serializable
