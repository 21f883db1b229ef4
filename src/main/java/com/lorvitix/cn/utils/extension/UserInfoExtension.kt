/*
 * Runs the given action only when a user profile is loaded. Otherwise it hides the loading dialog
 * and either opens the login screen or shows a please-login toast.
 */
package com.lorvitix.cn.utils.extension

import android.content.Intent
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.ui.mine.login.LoginActivity

fun isLogin(
    type: HandleNotLoginType = HandleNotLoginType.TOAST,
    block: () -> Unit
) {
    if (UserInfo.userInfo == null) {
        when (type) {
            HandleNotLoginType.JUMP_TO_LOGIN -> {
                // The last element of the activity stack acts as both the launcher and the Intent
                // context.
                ActivityManagerUtil.appManager.stack?.lastElement()
                    ?.startActivity(Intent(ActivityManagerUtil.appManager.stack!!.lastElement(), LoginActivity::class.java))

                hideLoadingTipDialog()
            }

            HandleNotLoginType.TOAST -> {
                hideLoadingTipDialog()
                showToast(getString(R.string.my_please_login))
            }
        }
    } else {
        block()
    }
}
