/*
 * Shows the email address already bound to the account and lets the user copy a customer-service
 * email to the clipboard. Callers open it through the companion starter, which stores the bound
 * address in the intent extras under "bindEmail". initView reads that same key back, so the two
 * strings must match. The title bar is forced visible with its own centre title.
 */
package com.lorvitix.cn.ui.mine.setting

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.showToast

/**
 * 已绑定邮箱
 */
class AlreadyBindEmailActivity : BaseActivity<BaseViewModel>(R.layout.activity_already_bind_email) {


    companion object {
        /**
         * The key written here must equal the one read in initView, or the screen shows an empty
         * address.
         */
        fun startAlreadyBindEmailActivity(context: Activity, bindEmail: String) {
            val intent = Intent(context, AlreadyBindEmailActivity::class.java)
            context.startActivity(
                intent.putExtras(
                    "bindEmail" to bindEmail

                )
            )
        }
    }


    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever argument arrives, so this screen never hides its title bar.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).apply {
            text = getString(R.string.my_bind_email)
        }
    }

    override fun initView() {
        // A missing extra falls back to an empty string, so the template is filled with nothing
        // instead of failing.
        findViewById<TextView>(R.id.bindEmail).text = getStringTemplate(
            R.string.my_bind_email_already_template,
            intent.get<String>("bindEmail") ?: ""
        )
        findViewById<TextView>(R.id.emailKefu).onClick {
            // The clip label is empty; only the text is used when pasting.
            val clipData = ClipData.newPlainText(
                "", getString(R.string.email_customers)
            )
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(clipData)
            getString(R.string.toast_copy_success).showToast()

        }
    }


}
