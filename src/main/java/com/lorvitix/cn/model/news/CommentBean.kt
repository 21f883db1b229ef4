/*
 * Holds one serializable comment record; ifLike, like and replyNum are mutable, while replyNum and
 * replyUserName may be null.
 */
package com.lorvitix.cn.model.news

import java.io.Serializable

data class CommentBean(
    val content: String,
    val createdAt: Long,
    val headImgUrl: String,
    val id: Long,
    var ifLike: Boolean,
    val ifOwn: Boolean,
    var like: Int,
    val nickName: String,
    var replyNum: Int?,
    val replyUserName: MutableList<String>?,
    val userId: Long
):Serializable
