// Stand-in for the Weibo SDK 4.x's WbSdk: there is no Weibo app or service to register with here.
package com.sina.weibo.sdk

import android.content.Context
import com.sina.weibo.sdk.auth.AuthInfo

object WbSdk {
    fun install(context: Context, authInfo: AuthInfo) {}
}
