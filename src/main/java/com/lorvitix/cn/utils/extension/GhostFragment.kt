/*
 * Invisible fragment that launches an Intent for result and forwards the outcome to a callback.
 * init must run before the fragment attaches, because onAttach starts the stored intent.
 * onActivityResult passes data only on RESULT_OK and null otherwise, and onDetach drops both the
 * intent and the callback.
 */
package com.lorvitix.cn.utils.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * GhostFragment 的请求码，每次启动前加一
 */
var sRequestCode = 0

/**
 * 幽灵Fragment，相当于透明代理
 */
class GhostFragment:Fragment() {

    private var requestCode = -1
    private var callback: ((data: Intent?) -> Unit)? = null
    private var intent: Intent? = null

    /** 初始化 */
    fun init(
        requestCode: Int,
        intent: Intent,
        callback: (data: Intent?) -> Unit
    ) {
        this.requestCode = requestCode
        this.intent = intent
        this.callback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 附加时启动目标Activity
        intent?.let { startActivityForResult(it, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        if (requestCode == this.requestCode) {
            val result = if (resultCode == Activity.RESULT_OK) data else null
            callback?.invoke(result)
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Once these are cleared, a later re-attach launches nothing and delivers no result.
        intent = null
        callback = null
    }

}
