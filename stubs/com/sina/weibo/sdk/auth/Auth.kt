// Stand-in for the Weibo SDK 4.x's sign-in types (AuthInfo, WbAuthListener, Oauth2AccessToken, WbConnectErrorMessage).
package com.sina.weibo.sdk.auth

import android.content.Context

class AuthInfo(context: Context, appKey: String, redirectUrl: String, scope: String)

interface WbAuthListener {
    fun onSuccess(token: Oauth2AccessToken)
    fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage)
    fun cancel()
}

class Oauth2AccessToken(val token: String) {
    val isSessionValid: Boolean get() = token.isNotEmpty()
}

class WbConnectErrorMessage(val errorMessage: String)
