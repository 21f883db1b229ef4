/*
 * Holds one account's profile, contact, payout and score fields as a Java-serializable data class.
 */
package com.lorvitix.cn.model.login

import java.io.Serializable

/**
 * Only id and vipId are read-only; equals and hashCode use all twenty-two fields, so reassigning
 * any var changes them.
 */
data class LoginRsp(
  var aliPayAccount: String,
  var aliPayName: String,
  var badgeId: Long,
  var badgeImg: String,
  var birthday: String,
  var cityId: Int,
  var createdAt: String,
  var email: String,
  var headImgUrl: String,
  val id: String,
  var ifEnable: Boolean,
  var integral: Int,
  var location: String,
  var mileageScore: Int,
  var nickName: String,
  var phone: String,
  var provinceId: Int,
  var sex: Int,
  var stateAreaId: Int,
  var updatedAt: String,
  var updatedIntegralAt: String,
  val vipId: String
) : Serializable {
}
