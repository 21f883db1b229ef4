/*
 * Receives Weibo share results and only writes a debug log for success, failure or cancellation,
 * with no state change or retry.
 */
package com.lorvitix.cn.share

import com.sina.weibo.sdk.share.WbShareCallback
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.log.XLog

class BaseWbShareCallback : WbShareCallback {
    override fun onWbShareSuccess() {
        XLog.d(LOG_TAG(this, "onWbShareSuccess:"),"分享成功")
    }

    override fun onWbShareFail() {
        XLog.d(LOG_TAG(this, "onWbShareFail:"),"分享失败")
    }

    override fun onWbShareCancel() {
        XLog.d(LOG_TAG(this, "onWbShareCancel:"),"分享取消")
    }
}
