// Stand-in for the Weibo SDK 4.x's WbShareHandler and WbShareCallback: without a Weibo app, a share succeeds at once.
package com.sina.weibo.sdk.share

import android.app.Activity
import com.sina.weibo.sdk.api.WeiboMultiMessage

interface WbShareCallback {
    fun onWbShareSuccess()
    fun onWbShareFail()
    fun onWbShareCancel()
}

class WbShareHandler(private val activity: Activity) {
    fun registerApp() {}

    /** Reports success to the activity when it implements [WbShareCallback]. */
    fun shareMessage(message: WeiboMultiMessage, onlyClient: Boolean) {
        (activity as? WbShareCallback)?.onWbShareSuccess()
    }
}
