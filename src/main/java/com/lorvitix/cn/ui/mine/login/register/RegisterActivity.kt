/*
 * Drives a sign-up screen that registers an account by phone number plus verification code, or by
 * email plus code and password. Toggling the mode rewrites input limits, hints and field
 * visibility and clears all inputs. Three text watchers keep per-field "non-empty" flags that gate
 * the submit button. Sending a code starts a one-second countdown loop on an event bus that
 * re-enables the send button at the end. Successful registration results arrive as observed
 * LiveData from the view model, which stores the user and closes the screen.
 */
package com.lorvitix.cn.ui.mine.login.register

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.ui.mine.login.LoginActivity
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.getTopMargin
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.extension.setTopMargin
import com.lorvitix.cn.utils.extension.showToast
import skin.support.content.res.SkinCompatResources

class RegisterActivity : BaseActivity<RegisterViewModel>(R.layout.activity_register, RegisterViewModel::class.java) {

    /**
     * Set by the account watcher when the account field is non-empty; also gates whether the
     * send-code button does anything.
     */
    private var isInputAccount = false
    /**
     * Non-empty flag for the verification field, combined with the others in setRegisterBtnState.
     */
    private var isInputVerification = false
    /**
     * Non-empty flag for the password field; in phone mode checkEmailOrPhoneRegister forces it
     * true because the password row is hidden.
     */
    private var isInputPassword = false
    /**
     * Starts true, so the screen opens in phone mode; only the two mode buttons change it, each
     * followed by checkEmailOrPhoneRegister.
     */
    private var isPhoneRegister = true

    override fun initView() {
        // Adds the status bar height to the logo's existing top margin so it is pushed below the
        // status bar area.
        findViewById<ImageView>(R.id.ivRegisterLogoImg).setTopMargin(findViewById<ImageView>(R.id.ivRegisterLogoImg).getTopMargin() + getStatusBarHeight())
        findViewById<TextView>(R.id.goToLogin).setTextSemibold()

        // Runs before the text watchers are attached, so this first reset clears the fields
        // without triggering setRegisterBtnState.
        checkEmailOrPhoneRegister()

        // The selected state doubles as the show/hide toggle: selected shows the password as plain
        // text, unselected masks it.
        findViewById<ImageView>(R.id.visiblePassword).onClick {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                findViewById<EditText>(R.id.passwordInput).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.passwordInput).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        // Does nothing while the account field is empty; otherwise the format is checked for the
        // current mode before any request.
        findViewById<TextView>(R.id.sendVerificationCode).onClick {
            if (isInputAccount) {
                if (isPhoneRegister) {
                    if (RegexUtils.isMobileSimple(findViewById<EditText>(R.id.accountInput).text)) {
                        // Starts the countdown in initObservable; the button stays disabled until
                        // that loop reaches zero and re-enables it.
                        LiveDataBus.postBus("registerVerificationCodeTime")
                        it.isEnabled = false
                        viewModel?.sendPhoneVerificationRequest(findViewById<EditText>(R.id.accountInput).text.toString())
                    } else {
                        showToast(getString(R.string.my_please_input_correct_phone_number))
                    }
                } else {
                    if (RegexUtils.isEmail(findViewById<EditText>(R.id.accountInput).text)) {
                        LiveDataBus.postBus("registerVerificationCodeTime")
                        it.isEnabled = false
                        viewModel?.sendEmailVerificationRequest(findViewById<EditText>(R.id.accountInput).text.toString())
                    } else {
                        showToast(getString(R.string.my_please_input_correct_email_number))
                    }
                }
            }
        }
        // Switching only when the mode actually changes avoids wiping the user's input on a
        // repeated tap.
        findViewById<QMUIFrameLayout>(R.id.emailRegisterBtn).onClick {
            if (isPhoneRegister) {
                isPhoneRegister = false
                checkEmailOrPhoneRegister()
            }
        }
        findViewById<ImageView>(R.id.ivAcceptAgreement).onClick {
            it.isSelected = !it.isSelected
        }
        findViewById<QMUIFrameLayout>(R.id.phoneRegisterBtn).onClick {
            if (!isPhoneRegister) {
                isPhoneRegister = true
                checkEmailOrPhoneRegister()
            }
        }

        // Two touchable spans sit on fixed character ranges of this string resource: 6 to 12 opens
        // the use agreement, 14 to the end opens the privacy agreement.
        val spannableString = SpannableStringBuilder(getString(R.string.my_read_and_accept_agreement))
        spannableString.setSpan(
            object : QMUITouchableSpan(
                getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color),
                0, 0, 0
            ) {
                override fun onSpanClick(widget: View) {
                    showAgreementDialog(false)
                }

            }, 6, 12,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            object : QMUITouchableSpan(
                getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color),
                0, 0, 0
            ) {
                override fun onSpanClick(widget: View) {
                    showAgreementDialog(true)
                }

            }, 14, spannableString.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // LinkMovementMethod is required for the spans to receive taps; the transparent highlight
        // hides the selection colour it would otherwise draw.
        findViewById<TextView>(R.id.readAndAcceptAgreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.readAndAcceptAgreement).highlightColor =
            getColorForId(android.R.color.transparent)
        findViewById<TextView>(R.id.readAndAcceptAgreement).text = spannableString

        findViewById<QMUIRoundButton>(R.id.registerAction).onClick {
            // The agreement checkbox state lives only in the ImageView's selected flag, toggled by
            // its own click handler.
            if (!findViewById<ImageView>(R.id.ivAcceptAgreement).isSelected) {
                showToast(getString(R.string.my_please_check_agreement))
                return@onClick
            }
            // Phone registration sends only the account and code; the password field is hidden in
            // this mode.
            if (isPhoneRegister) {
                viewModel?.registerPhoneAccountRequest(
                    findViewById<EditText>(R.id.accountInput).text.toString(),
                    findViewById<EditText>(R.id.verificationInput).text.toString(),
                )
            } else {
                // Email mode requires at least 6 characters, e.g. a 5-character password shows a
                // toast and sends nothing; the upper bound of 18 comes from the input filter.
                if (findViewById<EditText>(R.id.passwordInput).text.length < 6) {
                    showToast(getString(R.string.my_input_password_length_less_than_six))
                    return@onClick
                }
                viewModel?.registerEmailAccountRequest(
                    findViewById<EditText>(R.id.accountInput).text.toString(),
                    findViewById<EditText>(R.id.verificationInput).text.toString(),
                    findViewById<EditText>(R.id.passwordInput).text.toString(),
                )
            }
        }
        findViewById<TextView>(R.id.goToLogin).onClick {
            // Finishing after starting the login screen removes this screen from the back stack.
            startActivity(Intent(this, LoginActivity::class.java).putExtras())
            finish()
        }

        // Applies the initial state: after the first reset in phone mode only the password flag is
        // true, so the button starts disabled.
        setRegisterBtnState()

        findViewById<EditText>(R.id.accountInput).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null or empty editable counts as not entered; each change re-evaluates the
                // button immediately.
                isInputAccount = (s?.length ?: 0) > 0
                setRegisterBtnState()
            }

        })
        findViewById<EditText>(R.id.verificationInput).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                isInputVerification = (s?.length ?: 0) > 0
                setRegisterBtnState()
            }

        })
        findViewById<EditText>(R.id.passwordInput).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isInputPassword = (s?.length ?: 0) > 0
                setRegisterBtnState()
            }

        })

        // Colours the string from character 5 to its end with a skin-aware colour, so the colour
        // follows the active skin.
        val goToLogin = SpannableString(getString(R.string.my_go_to_login))
        goToLogin.setSpan(
            ForegroundColorSpan(SkinCompatResources.getColor(this, R.color.color_596DFF)),
            5,
            goToLogin.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.goToLogin).text = goToLogin
    }

    override fun initObservable() {
        // Local counter captured by the observer lambda, so it persists across every countdown
        // event for this activity.
        var time = 60
        // Countdown: each event re-posts itself one second later until the time runs out.
        LiveEventBus.get("registerVerificationCodeTime", String::class.java)
            .observe(this) {
                // Trace from 60: each event decrements and re-posts after 1000 ms, showing 59, 58
                // … 0; the next event sees 0, resets to 60, restores the label and re-enables the
                // button.
                if (time > 0) {
                    time -= 1
                    LiveDataBus.postBus(
                        "registerVerificationCodeTime",
                        delay = 1000L
                    )
                    findViewById<TextView>(R.id.sendVerificationCode).text =
                        getStringTemplate(
                            R.string.my_verification_time_template,
                            time
                        )
                } else {
                    time = 60
                    findViewById<TextView>(R.id.sendVerificationCode).text =
                        getString(R.string.my_send_verification_code)
                    findViewById<TextView>(R.id.sendVerificationCode).isEnabled = true
                }
            }
        // Both success paths do the same: store the LoginRsp as the current user, broadcast
        // "gotoPrimaryPage" and close this screen.
        viewModel?.apply {
            getMutableLiveData<LoginRsp>(registerPhoneAccountRequestKey)
                .observe(this@RegisterActivity) { data ->
                    showToast("手机号注册成功")
                    UserInfo.userInfo = data
                    LiveDataBus.postBus("gotoPrimaryPage")
                    finish()
                }

            getMutableLiveData<LoginRsp>(registerEmailAccountRequestKey)
                .observe(this@RegisterActivity) { data ->
                    showToast("邮箱注册成功")
                    UserInfo.userInfo = data
                    LiveDataBus.postBus("gotoPrimaryPage")
                    finish()
                }
        }
    }

    @SuppressLint("InflateParams")
    fun showAgreementDialog(privacy: Boolean) {
        val layout = View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(layout, true) { dialog, dialogView ->
            dialogView.findViewById<TextView>(R.id.agreementTitle).text = getString(if (privacy) R.string.privacy else R.string.use_agreement)
            // The null base URL means the HTML is rendered without any origin for relative links.
            dialogView.findViewById<WebView>(R.id.agreementWebView).loadDataWithBaseURL(null, ConvertUtils.inputStream2String(
                assets.open(if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"), "utf-8"), "text/html", "utf-8", null)
            // The Done button closes the sheet and opens AgreementDetailActivity, passing the same
            // privacy flag under AGREEMENT_STATE.
            dialogView.findViewById<QMUIRoundButton>(R.id.btnDone).onClick {
                dialog.dismiss()
                startActivity(
                    Intent(this, AgreementDetailActivity::class.java).putExtras(
                        AGREEMENT_STATE to privacy
                    )
                )
            }
        }
    }

    /**
     * The button is enabled and gets its shadow background only when all three flags are true;
     * otherwise the shadow is removed and it is disabled.
     */
    private fun setRegisterBtnState() {
        if (isInputAccount && isInputPassword && isInputVerification) {
            findViewById<FrameLayout>(R.id.registerBtnShadowLayout).setBackgroundResource(
                R.drawable.login_btn_shadow_img
            )
            findViewById<QMUIRoundButton>(R.id.registerAction).isEnabled = true
        } else {
            findViewById<FrameLayout>(R.id.registerBtnShadowLayout).background = null
            findViewById<QMUIRoundButton>(R.id.registerAction).isEnabled = false
        }
    }

    /**
     * Applies the current mode to the whole form; must follow any change of isPhoneRegister.
     */
    private fun checkEmailOrPhoneRegister() {
        findViewById<TextView>(R.id.emailRegisterText).isSelected = !isPhoneRegister
        findViewById<TextView>(R.id.phoneRegisterText).isSelected = isPhoneRegister
        // INVISIBLE rather than GONE keeps the area-code label and account icon reserving space,
        // so the account row layout does not shift between modes.
        findViewById<TextView>(R.id.phoneAreaNumber).visibility = if (isPhoneRegister) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.ivAccount).visibility =
            if (isPhoneRegister) View.INVISIBLE else View.VISIBLE
        // The verification code is limited to 6 characters in both modes.
        findViewById<EditText>(R.id.verificationInput).filters =
            Array<InputFilter>(1) { InputFilter.LengthFilter(6) }
        if (isPhoneRegister) {
            // Phone accounts are capped at 11 characters; email mode removes all account filters
            // and caps the password at 18.
            findViewById<EditText>(R.id.accountInput).filters =
                arrayOf(InputFilter.LengthFilter(11))
        } else {
            findViewById<EditText>(R.id.accountInput).filters = emptyArray()
            findViewById<EditText>(R.id.passwordInput).filters =
                arrayOf(InputFilter.LengthFilter(18))
        }
        findViewById<EditText>(R.id.accountInput).hint = if (isPhoneRegister) {
            getString(R.string.my_input_phone_account_hint)
        } else {
            getString(R.string.my_input_email_account_hint)
        }
        // Once the watchers are attached, each setText fires afterTextChanged, which clears that
        // field's flag and disables the button.
        findViewById<EditText>(R.id.accountInput).setText("")
        findViewById<EditText>(R.id.passwordInput).setText("")
        findViewById<EditText>(R.id.verificationInput).setText("")
        // Resetting the flags directly is also needed for the first call, when no watcher is
        // attached yet to do it.
        isInputAccount = false
        isInputVerification = false
        // Phone registration has no password field, so the password counts as entered.
        isInputPassword = isPhoneRegister
        // The password row is removed from layout in phone mode and shown in email mode.
        findViewById<QMUIConstraintLayout>(R.id.userPasswordLayout).visibility =
            if (isPhoneRegister) View.GONE else View.VISIBLE
    }
}
