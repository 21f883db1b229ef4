/*
 * Serializable mutable data holder pairing the ifBindingAccount flag with a LoginRsp.
 */
package com.lorvitix.cn.model.login

import java.io.Serializable

data class ThirdPartLoginBean(
    var ifBindingAccount:Boolean,
    var loginRsp:LoginRsp
):Serializable
