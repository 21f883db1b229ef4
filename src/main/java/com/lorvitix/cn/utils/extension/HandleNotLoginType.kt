package com.lorvitix.cn.utils.extension

/**
 *没有登录的处理类型
 * toast
 * JUMP_TO_LOGIN：跳转登陆
 */
enum class HandleNotLoginType{
    TOAST,
    JUMP_TO_LOGIN
}
