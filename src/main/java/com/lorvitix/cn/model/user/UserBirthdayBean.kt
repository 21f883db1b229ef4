/*
 * Serializable birthday data: a Long birthday, a today flag and a QR code URL.
 */
package com.lorvitix.cn.model.user

import java.io.Serializable

data class UserBirthdayBean(val birthday: Long,
                            val ifTodayBirthday: Boolean,
                            val qrCodeUrl: String) : Serializable {
}
