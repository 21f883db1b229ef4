/*
 * Turns WeChat SDK callbacks into app events. The SDK handle kept in BaseApp hands each launching
 * or new intent back to this activity's onReq and onResp. A successful login posts the auth code
 * on LiveDataBus under WX_REQUEST_CODE. Known login failures show a toast, and share responses
 * just close the activity.
 */
package com.lorvitix.cn.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.log.XLog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Receives WeChat login and share callbacks and forwards the auth code over the bus.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Compared with baseResp.type to choose the login branch; WX_SHARE (2) chooses the share
         * branch.
         */
        private var WX_LOGIN = 1
        /**
         * Bus key that login listeners subscribe to; it can be read from outside but only changed
         * inside this object.
         */
        var WX_REQUEST_CODE: String = "WX_REQUEST_CODE"
            private set
        private var WX_SHARE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseApp.wxApi?.handleIntent(intent, this)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return this one rather than the
        // launching intent.
        setIntent(intent);
        BaseApp.wxApi?.handleIntent(intent, this);
    }

    override fun onReq(baseReq: BaseReq) {

    }

    override fun onResp(baseResp: BaseResp) {
        // Stays null on success and on unlisted error codes, so no toast is shown for those.
        var result: String? = null
        if (baseResp.type == WX_LOGIN) {
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    result = null
                    // This cast depends on the type check above, which admits only login responses
                    // here.
                    val authResp: SendAuth.Resp = baseResp as SendAuth.Resp
                    XLog.d("WeChat code", authResp.code)
                    LiveDataBus.postBus(WX_REQUEST_CODE, authResp.code)
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    finish()
                    // finish only schedules the close, so the activity can still load the string
                    // and show the toast below.
                    result = getString(R.string.my_wx_error_user_cancel)
                }
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    finish()
                    result = getString(R.string.my_wx_error_auth_denied)
                }
                BaseResp.ErrCode.ERR_UNSUPPORT -> {
                    finish()
                    result = getString(R.string.my_wx_error_unsupport)
                }
                else -> {
                    finish()
                }
            }
            if (result != null) {
                showToast(result)
            }

        } else if (baseResp.type == WX_SHARE) {
            finish()
        }
    }
}
