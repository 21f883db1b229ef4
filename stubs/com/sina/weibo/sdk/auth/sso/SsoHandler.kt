// Stand-in for the Weibo SDK 4.x's SsoHandler: without a Weibo app, sign-in hands the listener a fixed token standing for one test identity.
package com.sina.weibo.sdk.auth.sso

import android.app.Activity
import android.content.Intent
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener

class SsoHandler(activity: Activity) {
    /** Answers at once with [TOKEN]; the backend stand-in takes it as a Weibo identity. */
    fun authorize(listener: WbAuthListener) = listener.onSuccess(Oauth2AccessToken(TOKEN))

    /** Nothing was started, so there is no result to pass on. */
    fun authorizeCallBack(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        const val TOKEN = "weibo-stand-in-user"
    }
}
