/*
 * Holds one serializable reply record that carries the replied-to user's nickname; only ifLike and
 * like can be changed in place.
 */
package com.lorvitix.cn.model.news

import java.io.Serializable

data class ReplyBean(
    val byReplyNickName: String,
    val content: String,
    val createdAt: Long,
    val headImgUrl: String,
    val id: Long,
    var ifLike: Boolean,
    val ifOwn: Boolean,
    var like: Int,
    val nickName: String,
    val userId: Long
):Serializable
