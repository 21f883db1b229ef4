/*
 * Sends the two requests behind the reset screen, each launched in requestLifeScope. Each request
 * awaits a ResponseParser<String>, and the code after await runs only if await returns without
 * throwing. The success toast and, for a password change, the call to finish an activity therefore
 * come only after a successful response.
 */
package com.lorvitix.cn.ui.mine.login.forget_password

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ForgetPasswordViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * 发送邮件验证码
     */
    fun sendEmailVerificationCode(email: String) {
        requestLifeScope {
            // A query GET with the email and purpose 1.
            RxHttp.get(
                "api/captcha/sendEmailCode"
            ).add("email", email)
                .add("purpose", 1)
                .await(object : ResponseParser<String>() {})
            showToast(getString(R.string.toast_send_code_success))
        }
    }

    /**
     * 修改密码
     */
    fun modifyPassword(email: String, code: String, newPassword: String) {
        requestLifeScope {
            // Sends code, email and new password as a JSON body, unlike the query parameters used
            // for the code request.
            RxHttp.postJson(
                "api/login/modifyPwd"
            ).add("code", code)
                .add("email", email)
                .add("newPassword", newPassword)
                .await(object : ResponseParser<String>() {})
            // Runs only once await has returned; the finishActivity call follows the toast.
            showToast(getString(R.string.toast_modify_success))
            //关闭当前Activity
            ActivityManagerUtil.appManager.finishActivity()
        }
    }
}
