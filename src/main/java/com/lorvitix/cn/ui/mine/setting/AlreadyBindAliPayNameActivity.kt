/*
 * Shows the Alipay name bound to the current user and copies the customer-service email text to
 * the clipboard when its view is tapped.
 */
package com.lorvitix.cn.ui.mine.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.showToast

class AlreadyBindAliPayNameActivity : BaseActivity<BaseViewModel>(R.layout.activity_already_bind_ali_pay_name) {
    override fun initTitleBarLayout(isVisible: Boolean) {
        // true is passed whatever isVisible holds, so the title bar is always shown before its
        // centre title is set.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_alipay_name_already_title)
    }

    override fun initView() {
        // When UserInfo.userInfo or its aliPayName is null, an empty string fills the template.
        findViewById<TextView>(R.id.bindEmail).text = getStringTemplate(
            R.string.my_alipay_name_already_template,
            UserInfo.userInfo?.aliPayName ?: ""
        )

        findViewById<TextView>(R.id.emailKefu).onClick {
            // The clip label is empty; only the email_customers string is copied, and the success
            // toast shows after setPrimaryClip returns.
            val clipData: ClipData = ClipData.newPlainText("", getString(R.string.email_customers))
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(clipData)
            showToast(getString(R.string.toast_copy_success))
        }
    }
}
