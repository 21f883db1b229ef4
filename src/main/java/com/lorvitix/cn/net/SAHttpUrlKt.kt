/*
 * Holds the server base addresses; RxHttp's default domain uses the release one.
 */
@file:JvmName("SAHttpUrlKt")

package com.lorvitix.cn.net

import rxhttp.wrapper.annotation.DefaultDomain

/**
 * 接口服务地址
 */
@DefaultDomain
const val baseReleaseUrl = "https://api.example/"   // 软件接口服务地址
const val baseDevelopUrl = "https://api.example/"
