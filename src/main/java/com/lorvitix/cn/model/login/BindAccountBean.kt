package com.lorvitix.cn.model.login

import java.io.Serializable

/**
 * 账号绑定结果
 */
data class BindAccountBean(
    val ifBindingSuccessful: Boolean,//是否绑定成功
    val loginRsp: LoginRsp,//用户信息
    val secondBindingCode: String//二次绑定码
) : Serializable
