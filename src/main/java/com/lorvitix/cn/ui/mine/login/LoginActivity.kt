/*
 * Runs the login screen, which has an email-and-password mode and a phone-and-SMS-code mode, plus
 * Alipay, Weibo and WeChat sign-in and a guest entry. The mode flag and the two input flags are
 * shared by the click handlers, the text watchers and the button-state check, so every mode switch
 * goes through checkoutEmailOrPhoneLogin to rebuild the form. Requests go to the view model, and
 * its results arrive through the observers set up in initObservable. A successful account login
 * stores the user and closes the screen. A third-party login either returns to the main tab screen
 * or opens a dialog that leads to account binding.
 */
package com.lorvitix.cn.ui.mine.login

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alipay.sdk.app.OpenAuthTask
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.mine.login.bind_account.BindAccountActivity
import com.lorvitix.cn.ui.mine.login.forget_password.ForgetPasswordActivity
import com.lorvitix.cn.ui.mine.login.register.RegisterActivity
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.screenHeight
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.topMargin
import com.lorvitix.cn.wxapi.WXEntryActivity
import skin.support.content.res.SkinCompatResources
import java.util.HashMap

class LoginActivity : BaseActivity<LoginViewModel>(R.layout.activity_login, LoginViewModel::class.java) {

    /**
     * True while the account field holds text. Kept in sync by the account field's text watcher
     * and read by setLoginBtnState and the send-code handler.
     */
    private var isInputAccount = false
    /**
     * True while the password or code field holds text. The login button is enabled only when both
     * this flag and isInputAccount are true.
     */
    private var isInputPassword = false

    /**
     * Kept in a field so onActivityResult can pass the Weibo authorization result back to the same
     * handler that started it.
     */
    var mSsoHandler: SsoHandler? = null

    /**
     * Starts true, so the first checkoutEmailOrPhoneLogin call in initView sets up email mode.
     * Each tap on the mode switch flips it.
     */
    private var isEmailLogin = true

    override fun initObservable() {
        // Resend countdown for the SMS verification code, ticking once per second
        var time = 60
        // The countdown value is a local that the lambda captures, so it carries over between
        // events. The loop depends on postBus delivering the delayed event back to this same key.
        // Trace: the first event moves 60 to 59 and shows 59, and the event that finds 0 resets to
        // 60 and re-enables the button. The button therefore stays disabled for about 61 ticks.
        LiveEventBus.get("loginVerificationCodeTime", String::class.java).observe(this, {
            if (time > 0) {
                time--
                LiveDataBus.postBus("loginVerificationCodeTime", delay = 1000L)
                findViewById<TextView>(R.id.sendVerificationCode).text =
                    getStringTemplate(R.string.my_verification_time_template, time)
            } else {
                time = 60
                findViewById<TextView>(R.id.sendVerificationCode).text = getString(R.string.my_send_verification_code)
                findViewById<TextView>(R.id.sendVerificationCode).isEnabled = true
            }
        })

        LiveEventBus.get(WXEntryActivity.WX_REQUEST_CODE, String::class.java).observe(this, {
            viewModel?.weChatLoginRequest(it)
        })

        viewModel?.apply {
            // Any result that is not true is taken to mean the third-party account must be bound
            // first, which opens the binding prompt.
            getMutableLiveData<Boolean>(thirdPartLoginKey).observe(this@LoginActivity, {
                if (it) {
                    // Keeps only the main tab screen, which also closes this login screen.
                    ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
                } else {
                    showGoToBindingAccount()
                }
            })
            getMutableLiveData<LoginRsp>(accountLoginKey).observe(this@LoginActivity, {
                // The user is saved before the gotoPrimaryPage event is posted, so listeners of
                // that event can read it.
                UserInfo.userInfo = it
                LiveDataBus.postBus("gotoPrimaryPage")
                finish()
            })
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.touristMode).apply {
            // Adds the status bar height to the margin so the guest entry is not drawn under the
            // status bar.
            topMargin = topMargin + statusBarHeight
            // Called here only for its effect on the whole form. It sets up email mode because
            // isEmailLogin starts true.
            checkoutEmailOrPhoneLogin()
            onClick {
                ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
            }
        }
        findViewById<TextView>(R.id.goToRegister).setTextSemibold()
        findViewById<QMUIConstraintLayout>(R.id.userAccountLayout).setShadowColor(
            SkinCompatResources.getColor(
                this,
                R.color.color_26CDCDCD
            )
        )
        findViewById<QMUIConstraintLayout>(R.id.userVerificationLayout).setShadowColor(
            SkinCompatResources.getColor(
                this,
                R.color.color_26CDCDCD
            )
        )
        findViewById<ImageView>(R.id.visiblePassword).onClick {
            // The selected state doubles as the show-password flag. Only the input type changes,
            // so the field keeps its text.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                findViewById<EditText>(R.id.verificationInput).inputType =
                    android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<EditText>(R.id.verificationInput).inputType =
                    android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        findViewById<TextView>(R.id.sendVerificationCode).onClick {
            // Does nothing in email mode or while the account field is empty.
            if (isInputAccount && !isEmailLogin) {
                if (RegexUtils.isMobileSimple(findViewById<EditText>(R.id.accountInput).text)) {
                    // Starts the countdown in initObservable before the button is disabled. The
                    // button is enabled again only when that countdown ends.
                    LiveDataBus.postBus("loginVerificationCodeTime")
                    it.isEnabled = false
                    viewModel?.sendPhoneVerification(findViewById<EditText>(R.id.accountInput).text.toString())
                } else {
                    showToast(getString(R.string.my_please_input_correct_phone_number))
                }
            }
        }
        findViewById<TextView>(R.id.emailOrPhoneLogin).onClick {
            isEmailLogin = !isEmailLogin
            // Clears the eye icon, because checkoutEmailOrPhoneLogin switches the field back to a
            // hidden password type.
            findViewById<ImageView>(R.id.visiblePassword).isSelected = false
            checkoutEmailOrPhoneLogin()
        }

        findViewById<TextView>(R.id.forgetPassword).onClick {
            startActivity(Intent(this, ForgetPasswordActivity::class.java).putExtras())
        }
        findViewById<TextView>(R.id.goToRegister).onClick {
            startActivity(Intent(this, RegisterActivity::class.java).putExtras())
            // The login screen is closed when going to registration, but not when going to
            // password recovery.
            finish()
        }
        findViewById<QMUIRoundButton>(R.id.loginAction).onClick {
            if (isEmailLogin) {
                // The password must have at least 6 characters. The length filter caps it at 18,
                // so valid lengths are 6 to 18.
                if (findViewById<EditText>(R.id.verificationInput).text.length >= 6) {
                    viewModel?.loginEmailRequest(
                        findViewById<EditText>(R.id.accountInput).text.toString(),
                        findViewById<EditText>(R.id.verificationInput).text.toString()
                    )
                } else {
                    showToast(getString(R.string.my_input_password_length_less_than_six))
                }
            } else {
                // Phone mode has no client-side length check. It relies on the button being
                // enabled only when both fields are non-empty.
                viewModel?.loginPhoneRequest(
                    findViewById<EditText>(R.id.accountInput).text.toString(),
                    findViewById<EditText>(R.id.verificationInput).text.toString()
                )
            }
        }
        findViewById<ImageView>(R.id.loginZhifubao).onClick {
            openAuthScheme()
        }
        findViewById<ImageView>(R.id.loginWeibo).onClick {
            mSsoHandler = SsoHandler(this)
            // Passes the view model's listener to the SDK, so the Weibo result is handled in the
            // view model.
            mSsoHandler!!.authorize(viewModel!!.wbAuthListener)
        }
        findViewById<ImageView>(R.id.loginWeixin).onClick {
            viewModel?.sendWxOauthRequest()
        }

        findViewById<EditText>(R.id.accountInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(it: Editable?) {
                // A null Editable counts as empty.
                isInputAccount = it?.isNotEmpty() ?: false
                setLoginBtnState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<EditText>(R.id.verificationInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(it: Editable?) {
                isInputPassword = it?.isNotEmpty() ?: false
                setLoginBtnState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // Colours the register prompt from its seventh character to the end, so only that part of
        // the string stands out.
        val string = SpannableString(getString(R.string.my_go_to_register))
        string.setSpan(
            ForegroundColorSpan(
                SkinCompatResources.getColor(
                    this,
                    R.color.sa_send_verification_code_text_color
                )
            ),
            6,
            string.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.goToRegister).text = string
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward, the Weibo single sign-on flow would never receive its result.
        mSsoHandler?.authorizeCallBack(requestCode, resultCode, data)
    }

    private fun checkoutEmailOrPhoneLogin() {
        // Switches between the account icon in email mode and the area-code label in phone mode.
        // INVISIBLE keeps the layout space, so the fields do not shift.
        findViewById<ImageView>(R.id.ivAccount).visibility = if (isEmailLogin) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.phoneAreaNumber).visibility = if (isEmailLogin) View.INVISIBLE else View.VISIBLE
        // Clearing both fields fires the text watchers and resets both input flags to false. This
        // happens before the new filters and input types are applied.
        findViewById<EditText>(R.id.accountInput).text = null
        findViewById<EditText>(R.id.verificationInput).text = null
        if (isEmailLogin) {
            // In email mode the account field has no length limit and the password is capped at 18
            // characters. In phone mode the number is capped at 11 and the code at 6.
            findViewById<EditText>(R.id.accountInput).filters = arrayOf()
            findViewById<EditText>(R.id.verificationInput).filters = arrayOf(InputFilter.LengthFilter(18))
        } else {
            findViewById<EditText>(R.id.accountInput).filters = arrayOf(InputFilter.LengthFilter(11))
            findViewById<EditText>(R.id.verificationInput).filters = arrayOf(InputFilter.LengthFilter(6))
        }
        findViewById<EditText>(R.id.accountInput).inputType =
            if (isEmailLogin) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE
        findViewById<EditText>(R.id.verificationInput).inputType =
            if (isEmailLogin) android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_NUMBER
        findViewById<EditText>(R.id.accountInput).hint =
            getString(if (isEmailLogin) R.string.my_input_email_account_hint else R.string.my_input_phone_account_hint)
        findViewById<EditText>(R.id.verificationInput).hint =
            getString(if (isEmailLogin) R.string.my_input_password_hint else R.string.my_input_verification_code_hint)
        findViewById<TextView>(R.id.emailOrPhoneLogin).text =
            getString(if (isEmailLogin) R.string.my_phone_login else R.string.my_email_login)
        findViewById<ImageView>(R.id.ivVerification).setBackgroundResource(if (isEmailLogin) R.mipmap.login_password_img else R.mipmap.login_verification_img)
        findViewById<TextView>(R.id.sendVerificationCode).visibility =
            if (isEmailLogin) View.INVISIBLE else View.VISIBLE
        findViewById<ImageView>(R.id.visiblePassword).visibility = if (isEmailLogin) View.VISIBLE else View.INVISIBLE
        // Called again here after the watchers have updated the flags, so the button ends disabled
        // on a freshly cleared form.
        setLoginBtnState()
    }

    private fun setLoginBtnState() {
        if (isInputAccount && isInputPassword) {
            findViewById<QMUIRoundButton>(R.id.loginAction).isEnabled = true
            // The shadow drawable is shown only while the button is enabled. It is removed when
            // the button is disabled.
            findViewById<FrameLayout>(R.id.loginBtnShadowLayout).setBackgroundResource(R.drawable.login_btn_shadow_img)
        } else {
            findViewById<QMUIRoundButton>(R.id.loginAction).isEnabled = false
            findViewById<FrameLayout>(R.id.loginBtnShadowLayout).background = null
        }
    }

    private fun openAuthScheme() {
        // Fills in the parameter map that the Alipay auth task reads. The result goes to the view
        // model's openAuthTask callback.
        val bizParams: MutableMap<String, String> = HashMap()
        bizParams["url"] =
            "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state="
        OpenAuthTask(this).execute(
            "lorvitix",
            OpenAuthTask.BizType.AccountAuth,
            bizParams,
            viewModel!!.openAuthTask,
            true
        )
    }

    private fun showGoToBindingAccount() {
        val string = SpannableStringBuilder(getString(R.string.dialog_bind_account_tip))
        // Finds the first and the last '《' in the tip text. With one mark, both indexes are equal.
        val firstMarkIndex = string.indexOfFirst { it == '《' }
        val lastMarkIndex = string.indexOfLast { it == '《' }
        // The first span covers six characters from the first mark and opens the use agreement.
        string.setSpan(
            object : QMUITouchableSpan(
                getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0
            ) {
                override fun onSpanClick(widget: View) {
                    showAgreementDialog(false)
                }
            },
            firstMarkIndex,
            firstMarkIndex + 6,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The second span runs from the last mark to the end of the text and opens the privacy
        // text.
        string.setSpan(
            object : QMUITouchableSpan(
                getColorForId(R.color.register_page_read_and_accept_agreement_clickable_color), 0, 0, 0
            ) {
                override fun onSpanClick(widget: View) {
                    showAgreementDialog(true)
                }
            },
            lastMarkIndex,
            string.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        showDefaultDialog(
            getString(R.string.my_bind_account),
            string,
            null,
            getString(R.string.my_go_to_binding),
            false
        ) {
            // Confirming opens account binding and closes this screen.
            startActivity(Intent(this, BindAccountActivity::class.java).putExtras())
            finish()
        }
    }

    /**
     * Shows a bottom sheet with the privacy text when privacy is true, and the use agreement
     * otherwise. Both buttons only dismiss the sheet.
     */
    fun showAgreementDialog(privacy: Boolean) {
        val agreementView = View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(agreementView, true) { dialog, view ->
            view.findViewById<View>(R.id.optionLayout).visibility = View.GONE
            view.findViewById<TextView>(R.id.agreementTitle).text =
                getString(if (privacy) R.string.privacy else R.string.use_agreement)
            val agreementWebView = view.findViewById<WebView>(R.id.agreementWebView)
            // Gives the WebView 72% of the screen height. For a 2000-pixel screen that is 1440
            // pixels, with toInt dropping any fraction.
            agreementWebView.setLayoutHeight((screenHeight * 0.72).toInt())
            val agreementHtml = ConvertUtils.inputStream2String(
                BaseApp.application.assets.open(
                    if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"
                ), "utf-8"
            )
            // Loads the HTML read from the asset file, with no base URL.
            agreementWebView.loadDataWithBaseURL(null, agreementHtml, "text/html", "utf-8", null)
            view.findViewById<View>(R.id.notApproveAction).onClick {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.approveAction).onClick {
                dialog.dismiss()
            }
        }
    }

}
