/*
 * Builds a Tencent share Bundle from the news fields and sends it to either QQ or Qzone, with
 * BaseUiListener logging the result.
 */
@file:JvmName("ShareActionKt")

package com.lorvitix.cn.share

import android.app.Activity
import android.os.Bundle
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R

/**
 * QQ分享
 */
fun Activity.shareToQQ(
    contentUrl: String,
    newsTitle: String,
    newsDescription: String,
    imageUrl: String,
    shareToSession: Boolean,
) {
    if (shareToSession) {
        val params = Bundle().apply {
            putInt("req_type", 1)
            putString("title", newsTitle)
            putString("summary", newsDescription)
            putString("targetUrl", contentUrl)
            putString("imageUrl", imageUrl)
            putString("appName", getString(R.string.app_name))
        }
        // When BaseApp.tencentApi is null, nothing is shared and no callback fires.
        BaseApp.tencentApi?.shareToQQ(this,params,BaseUiListener())
    } else {
        val params = Bundle().apply {
            putInt("req_type", 1)
            putString("title", newsTitle)
            putString("summary", newsDescription)
            putString("targetUrl", contentUrl)
            // Here imageUrl goes in as a one-item list, unlike the plain string used in the QQ
            // branch.
            putStringArrayList("imageUrl", arrayListOf(imageUrl))
            putString("appName", getString(R.string.app_name))
        }
        BaseApp.tencentApi?.shareToQzone(this,params,BaseUiListener())
    }
}
