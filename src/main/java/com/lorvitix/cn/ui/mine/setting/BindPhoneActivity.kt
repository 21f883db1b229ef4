/*
 * Runs the bind-phone screen, mirroring the email flow. A phone field and a code field control the
 * confirm button, and a send-code button starts a 60-second countdown. The countdown runs through
 * self-reposting bus events observed in initObservable. initView validates the number with
 * RegexUtils.isMobileSimple before requesting a code, then disables the button until the countdown
 * ends. Sending the code and updating the phone both go through ModifyUserInfoViewModel with the
 * raw field text.
 */
package com.lorvitix.cn.ui.mine.setting

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.showToast
import skin.support.content.res.SkinCompatResources

class BindPhoneActivity :
    BaseActivity<ModifyUserInfoViewModel>(
        R.layout.activity_bind_phone,
        ModifyUserInfoViewModel::class.java
    ) {

    /**
     * Both flags start false, so the confirm action stays disabled until both fields hold text.
     */
    private var isInputPhone = false
    private var isInputVerification = false

    /**
     * The isVisible argument is ignored, so the bar is always shown with the bind-phone title.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        val tvTitleTop: TextView = activityTabBar.findViewById(R.id.centerTitle)
        tvTitleTop.text = getString(R.string.my_bind_phone)
    }

    override fun initObservable() {
        // This counter is shared across observer calls through the lambda closure. The key is
        // separate from the email screen's key, so the two countdowns do not interfere.
        var time = 60
        val liveEventKey = "bindPhoneVerificationCodeTime"
        // Each event ticks the countdown once and re-posts itself with a one second delay
        LiveEventBus.get(liveEventKey, String::class.java).observe(
            this,
            Observer<String> {
                // Each event above zero decrements and re-posts. For example, after a click the
                // label reads 59, then 58 a second later, down to 0. The event after that resets
                // the button.
                if (time > 0) {
                    time--
                    LiveDataBus.postBus(liveEventKey, delay = 1000)
                    findViewById<TextView>(R.id.sendVerificationCode).text =
                        getStringTemplate(R.string.my_verification_time_template, time)
                    findViewById<TextView>(R.id.sendVerificationCode).setTextColor(
                        SkinCompatResources.getColor(
                            this,
                            R.color.sa_already_send_verification_code_text_color
                        )
                    )
                } else {
                    // The reset restores the label, colour and enabled state, so a new click
                    // starts again from 60.
                    time = 60
                    findViewById<TextView>(R.id.sendVerificationCode).text =
                        getString(R.string.my_send_verification_code)
                    findViewById<TextView>(R.id.sendVerificationCode).isEnabled = true
                    findViewById<TextView>(R.id.sendVerificationCode).setTextColor(
                        SkinCompatResources.getColor(
                            this, R.color.color_596DFF
                        )
                    )
                }
            }
        )
    }

    override fun initView() {
        // Both flags are false at this point, so this call makes the confirm button start
        // disabled.
        setBtnState()
        findViewById<TextView>(R.id.sendVerificationCode).onClick {

            // An empty field or a number failing the simple mobile pattern shows the hint toast.
            // In that case no countdown is started and no request is made.
            if (!isInputPhone || !RegexUtils.isMobileSimple(
                    findViewById<EditText>(R.id.phoneInput).text.toString()
                )
            ) {
                showToast(getString(R.string.my_input_phone_account_hint))
                return@onClick
            }

            // The countdown is started before the request is made and does not depend on whether
            // the request succeeds.
            LiveDataBus.postBus("bindPhoneVerificationCodeTime")

            viewModel?.sendPhoneVerificationCode(findViewById<EditText>(R.id.phoneInput).text.toString())

            // The button stays disabled until the observer's zero branch re-enables it, which
            // blocks repeated requests during the countdown.
            it.isEnabled = false
        }
        findViewById<EditText>(R.id.phoneInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only emptiness is tracked here. The number's format is checked only when a code
                // is requested.
                isInputPhone = s != null && s.isNotEmpty()
                setBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        findViewById<EditText>(R.id.verificationInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isInputVerification = s != null && s.isNotEmpty()
                setBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // The phone number and code are sent as typed. The number's format is not revalidated at
        // this step.
        findViewById<QMUIRoundButton>(R.id.confirmModifyPhoneAction).onClick {
            viewModel?.updatePhone(
                findViewById<EditText>(R.id.phoneInput).text.toString(),
                findViewById<EditText>(R.id.verificationInput).text.toString()
            )
        }
    }

    /**
     * This runs at start and after each edit in either field, so the button reflects both flags.
     */
    private fun setBtnState() {
        findViewById<QMUIRoundButton>(R.id.confirmModifyPhoneAction).isEnabled =
            isInputPhone && isInputVerification
    }
}
