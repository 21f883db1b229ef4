package com.lorvitix.cn.model.message

import java.io.Serializable

/**
 * 消息: subtype 1/3 申领奖品, 2 积分兑换, 5 评论, 6 未匹配订单号; createdAt in ms.
 * Only ifRead is a var, so a read message can be marked in place.
 */
data class MessageBean(
    val id: Long,
    val correlationId: Long,
    val subtype: Int,
    val title: String,
    val content: String,
    val createdAt: Long,
    var ifRead: Boolean,
    val messageInformationInfo: MessageInformationInfo?,
    val messagePrizeInfo: MessagePrizeInfo?,
    val commentUserInfo: CommentUserInfo?
) : Serializable {

    //消息关联的资讯
    data class MessageInformationInfo(
        val title: String,
        val introduction: String,
        val coverUrl: String
    ) : Serializable

    //消息关联的奖品
    data class MessagePrizeInfo(
        val prizeName: String,
        val prizeImg: String
    ) : Serializable

    //回复我的评论: byReplyNickName is the user replied to, commentCreatedAt in ms
    data class CommentUserInfo(
        val nickName: String,
        val commentContent: String,
        val headImgUrl: String,
        val byReplyNickName: String?,
        val commentCreatedAt: Long
    ) : Serializable
}
