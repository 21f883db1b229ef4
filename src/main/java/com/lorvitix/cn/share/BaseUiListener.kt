/*
 * Logs the outcome of a Tencent share through XLog (completion, cancellation, or the error code,
 * message and detail) and does nothing else.
 */
package com.lorvitix.cn.share

import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.log.XLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

internal class BaseUiListener : IUiListener {
    override fun onComplete(response: Any) {
        XLog.d(LOG_TAG(this, "onComplete:"),"分享完成")
    }

    /**
     * The error fields are joined into a single debug line.
     */
    override fun onError(e: UiError) {
        XLog.d(LOG_TAG(this, "onError:"),"分享错误" + "code:" + e.errorCode + " msg:"
                + e.errorMessage + " detail:" + e.errorDetail)
    }

    override fun onCancel() {
        XLog.d(LOG_TAG(this, "onCancel:"),"分享取消")
    }
}
