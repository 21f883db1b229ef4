/*
 * Binds an account by phone or by email with a verification code, and only one of the two modes is
 * active at a time. Text watchers on the three inputs set flags, and setBindBtnState combines them
 * to enable the bind button. checkEmailOrPhoneRegister switches the mode and resets the fields and
 * flags. Sending a code posts "bindVerificationCodeTime", and initObservable turns each of those
 * events into one step of a countdown shown on the send button. The agreement toggle must be
 * selected before bindPhone or bindEmail is called on the view model.
 */
package com.lorvitix.cn.ui.mine.login.bind_account

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.getTopMargin
import com.lorvitix.cn.utils.extension.setTopMargin
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_bind_account.*

/**
 * 绑定帐号
 */
class BindAccountActivity :
    BaseActivity<BindAccountViewModel>(R.layout.activity_bind_account, BindAccountViewModel::class.java) {

    override fun initObservable() {
        // Each event on this key is one countdown step, and the delayed repost of the same key
        // with 1000 ms keeps the chain running while time is above zero.
        LiveEventBus.get("bindVerificationCodeTime", String::class.java).observe(this, Observer {
            // With time at 60, the first event shows 59. The sixtieth event drops it to 0 and
            // still reposts, so the sixty-first event takes the else branch and restores the
            // button.
            if (time > 0) {
                time--
                LiveDataBus.postBus("bindVerificationCodeTime", delay = 1000)
                sendVerificationCode.text = getStringTemplate(R.string.my_verification_time_template, time)
            } else {
                // There is no repost in this branch, so the chain ends here, and 60 is restored so
                // the next send starts a full countdown.
                time = 60
                sendVerificationCode.text = getString(R.string.my_send_verification_code)
                sendVerificationCode.isEnabled = true
            }
        })
    }

    override fun initView() {
        //---初始化状态栏---
        ivRegisterLogoImg.setTopMargin(ivRegisterLogoImg.getTopMargin() + getStatusBarHeight())
        //---重置注册按钮点击状态---
        setBindBtnState()
        //---确定注册状态---
        checkEmailOrPhoneRegister()
        //---点击发送验证码---
        sendVerificationCode.onClick {
            // Only non-emptiness is known here; the phone or email format is checked just below,
            // and a wrong format shows a toast without starting the countdown.
            if (isInputAccount) {
                if (isBindPhone) {
                    //---验证手机号码---
                    if (RegexUtils.isMobileSimple(accountInput.text)) {
                        // The countdown starts before the request is sent. Disabling the button
                        // stops further clicks from starting a second chain while it runs.
                        LiveDataBus.postBus("bindVerificationCodeTime")
                        it.isEnabled = false
                        viewModel?.sendPhoneVerificationRequest(accountInput.text.toString())
                    } else {
                        showToast(getString(R.string.my_please_input_correct_phone_number))
                    }
                } else {
                    //---验证邮箱规则---
                    if (RegexUtils.isEmail(accountInput.text)) {
                        LiveDataBus.postBus("bindVerificationCodeTime")
                        it.isEnabled = false
                        viewModel?.sendEmailVerificationRequest(accountInput.text.toString())
                    } else {
                        showToast(getString(R.string.my_please_input_correct_email_number))
                    }
                }
            }
        }
        //---点击切换到邮箱注册---
        emailRegisterBtn.onClick {
            // Switching happens only when the mode actually changes, so tapping the active tab
            // does not clear what was typed.
            if (isBindPhone) {
                isBindPhone = false
                checkEmailOrPhoneRegister()
            }
        }
        //---点击是否同意协议---
        ivAcceptAgreement.onClick {
            it.isSelected = !it.isSelected
        }
        //---点击切换到手机码注册---
        phoneRegisterBtn.onClick {
            if (!isBindPhone) {
                isBindPhone = true
                checkEmailOrPhoneRegister()
            }
        }
        //---设置协议可点击区域---
        val spannableString = SpannableStringBuilder(getString(R.string.my_read_and_accept_agreement)).apply {
            // The span offsets are fixed character positions in the agreement string: 6 to 12
            // opens the dialog with privacy false, and 14 to the end opens it with true. If the
            // string resource is shorter than 12 characters, setSpan throws.
            setSpan(
                object : QMUITouchableSpan(
                    getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0
                ) {
                    override fun onSpanClick(widget: View) {
                        showAgreementDialog(false)
                    }
                },
                6,
                12,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                object : QMUITouchableSpan(
                    getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0
                ) {
                    override fun onSpanClick(widget: View) {
                        showAgreementDialog(true)
                    }
                },
                14,
                length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // LinkMovementMethod is what routes taps to the spans, and the transparent highlight hides
        // the tint a tapped span would otherwise get.
        readAndAcceptAgreement.run {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = getColorForId(android.R.color.transparent)
            text = spannableString
        }
        //---设置帐号输入框状态---
        accountInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The flag is true for any non-empty text, and each edit recomputes the bind
                // button.
                isInputAccount = (s?.length ?: 0) > 0
                setBindBtnState()
            }
        })
        //---设置验证码输入框状态---
        verificationInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isInputVerification = (s?.length ?: 0) > 0
                setBindBtnState()
            }
        })
        //---设置密码输入框状态---
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Phone mode hides the password field, so clearing it there leaves the flag set.
                isInputPassword = isBindPhone || (s?.length ?: 0) > 0
                setBindBtnState()
            }
        })
        //---注册账号---
        registerAction.onClick {
            // The bind button can be enabled while the agreement is unselected, so the agreement
            // is checked only here on click.
            if (ivAcceptAgreement.isSelected) {
                // Phone mode sends no password, because that field is hidden and its flag is held
                // true.
                if (isBindPhone) {
                    //---手机号码注册---
                    viewModel?.bindPhone(
                        accountInput.text.toString(),
                        verificationInput.text.toString(),
                        false
                    )
                } else {
                    //---邮箱注册---
                    viewModel?.bindEmail(
                        accountInput.text.toString(),
                        verificationInput.text.toString(),
                        passwordInput.text.toString(),
                        false
                    )
                }
            } else {
                showToast(getString(R.string.my_please_check_agreement))
            }
        }
    }

    private var isInputAccount: Boolean = false
    private var isInputVerification: Boolean = false
    // Starts true to match the initial phone mode below, in which no password is required.
    private var isInputPassword: Boolean = true
    private var isBindPhone: Boolean = true
    // Seconds left in the send-code countdown; 60 means no countdown is running.
    var time = 60

    /**
     * 点击控制注册按钮状态
     */
    private fun setBindBtnState() {
        // All three flags must be true. For example, in phone mode, typing an account and a code
        // enables the button, because the password flag is already true.
        if (isInputAccount && isInputPassword && isInputVerification) {
            bindBtnShadowLayout.setBackgroundResource(R.drawable.login_btn_shadow_img)
            registerAction.isEnabled = true
        } else {
            bindBtnShadowLayout.background = null
            registerAction.isEnabled = false
        }
    }

    /**
     * 显示协议
     */
    fun showAgreementDialog(privacy: Boolean) {
        // The layout is inflated without a parent and handed to showBottomSheet together with a
        // callback built from this activity and the privacy flag.
        val view = View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(view, false, agreementDialogCallback(this, privacy))
    }

    /**
     * 选择切换显示邮箱还是手机注册
     */
    private fun checkEmailOrPhoneRegister() {
        emailRegisterText.isSelected = !isBindPhone
        phoneRegisterText.isSelected = isBindPhone
        phoneAreaNumber.visibility = if (isBindPhone) View.VISIBLE else View.INVISIBLE
        ivAccount.visibility = if (!isBindPhone) View.VISIBLE else View.INVISIBLE
        accountInput.hint =
            getString(if (isBindPhone) R.string.my_input_phone_account_hint else R.string.my_input_email_account_hint)
        // The password flag follows the mode: true in phone mode, where the field is gone, and
        // false in email mode until something is typed.
        isInputPassword = isBindPhone
        // A running countdown (its button disabled) sees zero on its next tick, so it stops and the
        // send button is restored.
        if (!sendVerificationCode.isEnabled) time = 0
        userPasswordLayout.visibility = if (isBindPhone) View.GONE else View.VISIBLE
        // Once the watchers are attached, clearing these fields fires them, which recomputes the
        // flags and the button state. During initView this runs before the watchers exist, so the
        // explicit resets below are what clear the account and code flags.
        accountInput.setText("")
        passwordInput.setText("")
        verificationInput.setText("")
        isInputAccount = false
        isInputVerification = false
    }
}
