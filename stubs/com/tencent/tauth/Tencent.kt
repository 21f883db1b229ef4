// Stand-in for the QQ (tauth) SDK's Tencent, IUiListener and UiError: without a QQ app, a share completes at once.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.os.Bundle
import org.json.JSONObject

interface IUiListener {
    fun onComplete(response: Any)
    fun onError(e: UiError)
    fun onCancel()
}

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)

class Tencent private constructor() {
    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener) = listener.onComplete(JSONObject())

    fun shareToQzone(activity: Activity, params: Bundle, listener: IUiListener) = listener.onComplete(JSONObject())

    companion object {
        fun createInstance(appId: String, context: Context, authorities: String) = Tencent()
    }
}
