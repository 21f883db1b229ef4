/*
 * Lets the user reset a password using a code sent to their email. Three text watchers set flags
 * that enable the reset button only when every field is filled. The send-code button starts a
 * countdown that runs on a LiveEventBus key: each delivered event posts the same key again one
 * second later until the counter runs out. Network requests go to ForgetPasswordViewModel.
 */
package com.lorvitix.cn.ui.mine.login.forget_password

import android.content.Intent
import android.text.InputType
import androidx.core.widget.addTextChangedListener
import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.ui.mine.login.register.RegisterActivity
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_forget_password.*
import kotlinx.android.synthetic.main.base_activity_layout.centerTitle

class ForgetPasswordActivity : BaseActivity<ForgetPasswordViewModel>(
    R.layout.activity_forget_password,
    ForgetPasswordViewModel::class.java
) {

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true, so the title bar is shown whatever argument the caller gives.
        super.initTitleBarLayout(true)
        centerTitle.text = getString(R.string.my_top_bar_forget_password)
    }

    override fun initObservable() {
        // Captured by the observer lambda, so the counter keeps its value across every event on
        // the key.
        var time = 60
        LiveEventBus.get("resetPasswordVerificationCodeTime", String::class.java)
            .observe(
                this
            ) {
                // Each event lowers the counter and re-posts the key with a one-second delay,
                // which chains the ticks. Starting at 60, the labels show 59 down to 0, and the
                // event that finds 0 takes the else branch.
                if (time > 0) {
                    time--
                    LiveDataBus.postBus(
                        "resetPasswordVerificationCodeTime",
                        delay = 1000L
                    )
                    sendVerificationCode.text =
                        getStringTemplate(R.string.my_verification_time_template, time)
                } else {
                    // Resetting to 60 lets the next send start a full countdown again.
                    time = 60
                    sendVerificationCode.text = getString(R.string.my_send_verification_code)
                    // Within this screen, this is the only place that re-enables the button that
                    // the send click disables.
                    sendVerificationCode.isEnabled = true
                }
            }
    }

    override fun initView() {
        visiblePassword.onClick {
            it.isSelected = !it.isSelected

            // The selected state set just above chooses whether the password shows as plain text
            // or stays masked.
            if (it.isSelected) {
                // Text with the visible-password variation shows the text unmasked.
                newPasswordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                newPasswordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        //发送邮箱验证码
        sendVerificationCode.onClick {
            // The account must be non-empty and match RegexUtils' email pattern; otherwise a toast
            // appears and the button stays enabled.
            if (!isInputAccount || !RegexUtils.isEmail(accountInput.text)) {
                showToast(getString(R.string.my_input_email_account_hint))
                return@onClick
            }
            // Posting without a delay delivers the first tick, which starts the countdown before
            // the request is sent.
            LiveDataBus.postBus(
                "resetPasswordVerificationCodeTime"
            )
            it.isEnabled = false
            viewModel?.sendEmailVerificationCode(accountInput.text.toString())
        }
        //重置
        resetAction.onClick {
            viewModel?.modifyPassword(
                accountInput.text.toString(),
                verificationInput.text.toString(),
                newPasswordInput.text.toString()
            )
            // This toast is shown as soon as the request is launched, without waiting for its
            // result.
            showToast(getString(R.string.my_reset))
        }
        //立即注册
        newUserRegister.onClick {
            startActivity(Intent(this, RegisterActivity::class.java).putExtras())
        }
        // All flags start false, so the reset button begins disabled.
        setModifyBtnState()
        // The null-or-empty check already covers the length test; the same pattern repeats for the
        // other two fields.
        accountInput.addTextChangedListener(
            afterTextChanged = {
                isInputAccount = !it.isNullOrEmpty() && it.length > 0
                setModifyBtnState()
            }
        )
        verificationInput.addTextChangedListener(
            afterTextChanged = {
                isInputVerification = !it.isNullOrEmpty() && it.length > 0
                setModifyBtnState()
            }
        )
        newPasswordInput.addTextChangedListener(
            afterTextChanged = {
                isInputNewPassword = !it.isNullOrEmpty() && it.length > 0
                setModifyBtnState()
            }
        )
    }

    /**
     * 设置更新按钮的状态
     */
    fun setModifyBtnState() {
        // Only checks that the fields are non-empty; the email format is checked only on the
        // send-code path.
        resetAction.isEnabled =
            isInputAccount && isInputNewPassword && isInputVerification
    }

    /**
     * 账号是否有输入
     */
    private var isInputAccount = false

    /**
     * 新密码是否有输入
     */
    private var isInputNewPassword = false

    /**
     * 验证码是否有输入
     */
    private var isInputVerification = false
}
