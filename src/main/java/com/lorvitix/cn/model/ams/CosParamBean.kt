/*
 * Serializable upload and download settings for a storage bucket, kept by UserInfo in shared
 * preferences.
 */
package com.lorvitix.cn.model.ams

import java.io.Serializable

data class CosParamBean(
    val appId:Int,
    val bucket:String,
    val downloadSign:String,
    val expiredAt:Int,
    val host:String,
    val keyPrefix:String,
    val region: String,
    val uploadSign:String
): Serializable
