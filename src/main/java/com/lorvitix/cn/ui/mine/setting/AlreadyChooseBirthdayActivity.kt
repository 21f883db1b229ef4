/*
 * Shows the birthday the user has already chosen and lets them copy a customer-service email to
 * the clipboard. The companion starter stores the birthday string in the intent extras under
 * "chooseBirtyday". initView reads that same key into the template text, so both spellings must
 * stay identical. The copy action puts the email_customers string on the clipboard as plain text
 * and confirms with a toast.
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
 * 已选择生日
 */
class AlreadyChooseBirthdayActivity : BaseActivity<BaseViewModel>(R.layout.activity_already_choose_birthday) {


    companion object {
        /**
         * Takes the birthday as a ready-made string; it is passed into the extras unchanged.
         */
        fun startAlreadyChooseBirthdayActivity(context: Activity, chooseBirtyday: String) {
            val intent = Intent(context, AlreadyChooseBirthdayActivity::class.java)
            context.startActivity(
                intent.putExtras(
                    "chooseBirtyday" to chooseBirtyday

                )
            )
        }
    }


    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).apply {
            text = getString(R.string.my_birth_day)
        }
    }

    override fun initView() {
        // Without the extra, the template receives an empty string.
        findViewById<TextView>(R.id.chooseBirtyday).text = getStringTemplate(
            R.string.my_choose_birth_day_already_template,
            intent.get<String>("chooseBirtyday") ?: ""
        )
        // Fetches the system clipboard service, sets the clip, then shows a toast.
        findViewById<TextView>(R.id.emailKefu).onClick {
            val clipData = ClipData.newPlainText(
                "", getString(R.string.email_customers)
            )
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(clipData)
            getString(R.string.toast_copy_success).showToast()

        }
    }


}
