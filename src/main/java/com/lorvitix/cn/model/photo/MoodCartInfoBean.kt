/*
 * Serializable, immutable record of one mood card: ids, text, image, QR and share URLs, user
 * picture list and view count.
 */
package com.lorvitix.cn.model.photo

import java.io.Serializable

data class MoodCartInfoBean(
        val createdAt: String,
        val dollId: Long,
        val id: Long,
        // 心情卡地址
        val moodCardImg: String,
        val moodText: String,
        val qrCodeUrl: String,
        val userId: Long,
        val userPicList: List<String>,
        val viewNum: Int,
        val shareUrl: String
) : Serializable
