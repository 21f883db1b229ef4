/*
 * Carries optional profile edits and turns them into JSON.
 */
package com.lorvitix.cn.model.user

import com.google.gson.Gson

data class ModifyUserInfoBean(
        val aliPayAccount: String?,
        val birthday: String?,
        val cityId: String?,
        val headImgUrl: String?,
        val location: String?,
        val nickName: String?,
        val provinceId: String?,
        val sex: Int?,
        val stateAreaId: String?
) {
    /**
     * Default Gson drops null fields, so null properties are absent from the JSON.
     */
    fun getJsonString(): String {
        return Gson().toJson(this)
    }
}
