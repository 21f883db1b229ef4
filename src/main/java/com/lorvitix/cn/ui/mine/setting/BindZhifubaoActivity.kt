/*
 * Screen where the user enters a phone number or email address plus a verification code and
 * submits them through ModifyUserInfoViewModel.bindZhifubaoAccount. The phone/email toggle,
 * isBindPhone, sets the input hint, input type and icons, and clears both fields on every switch.
 * Two text watchers keep isInputAccount and isInputVerification up to date, and the submit button
 * is enabled only while both are true. Sending a code disables the send button and starts a
 * countdown that ticks by re-posting the same bus event once a second until time reaches zero.
 */
package com.lorvitix.cn.ui.mine.setting

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_bind_zhifubao.*

/**绑定支付宝界面*/
class BindZhifubaoActivity: BaseActivity<ModifyUserInfoViewModel>(R.layout.activity_bind_zhifubao , ModifyUserInfoViewModel::class.java) {

    // Each flag records whether its field is non-empty, and setBindBtnState reads both.
    private var isInputAccount = false
    private var isInputVerification = false

    // True selects phone mode and false selects email mode; this also picks the type code sent on
    // submit.
    private var isBindPhone = true

    //验证码倒计时时间
    var time = 60
    /*
    '验证码倒计时'
     */
    override fun initObservable() {
        // Each event either lowers time and schedules the next event one second later, or, once
        // time is 0, resets it to 60 and re-enables the button. Starting from 60, the label shows
        // 59, 58 and so on down to 0, and the 61st event restores the original text.
        LiveEventBus.get("bindZhifubaoVerificationCodeTime",String::class.java).observe(this@BindZhifubaoActivity, Observer<String> {
            if(time > 0){
                time--
                LiveDataBus.postBus("bindZhifubaoVerificationCodeTime", delay = 1000)
                sendVerificationCode.text = getStringTemplate(R.string.my_verification_time_template,time)
            }else{
                time = 60
                // 恢复原来的样子
                sendVerificationCode.text = getString(R.string.my_send_verification_code)
                sendVerificationCode.isEnabled = true
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // With no stored account, the cancel action is hidden and the button reads as bind;
        // otherwise it reads as change.
        if(TextUtils.isEmpty(UserInfo.userInfo?.aliPayAccount)){
            cancelAction.visibility = View.GONE
            bindOrChangeAccountAction.text = getString(R.string.my_bind_zhifubao_account)
        }else{
            cancelAction.visibility = View.VISIBLE
            bindOrChangeAccountAction.text = getString(R.string.my_change)
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever the argument is, so the title bar is always shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_bind_zhifubao)
    }

    override fun initView() {
        setBindBtnState()
        // Puts the screen in the default phone mode before the text watchers are attached.
        checkEmailOrPhoneRegister()

        sendVerificationCode.onClick {
            if (isBindPhone){
                // isMobileSimple checks only the format; the button stays enabled when validation
                // fails, so the user can correct the entry and try again.
                if(RegexUtils.isMobileSimple(accountInput.text)) {
                    //禁用该控件
                    it.isEnabled = false

                    // Posting with no delay fires the first countdown tick right away.
                    LiveDataBus.postBus("bindZhifubaoVerificationCodeTime") //发送验证码,开始倒计时
                    viewModel?.sendPhoneVerificationCode(accountInput.text.toString())
                }else{
                    showToast(getString(R.string.my_please_input_correct_phone_number))
                }
            }else{
                if(RegexUtils.isEmail(accountInput.text)) {
                    //禁用该控件
                    it.isEnabled = false

                    LiveDataBus.postBus("bindZhifubaoVerificationCodeTime") //发送验证码,开始倒计时
                    viewModel?.sendEmailVerificationCode(accountInput.text.toString())
                }else{
                    showToast(getString(R.string.my_please_input_correct_email_number))
                }
            }
        }

        accountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isInputAccount = s?.let { s.length > 0} ?: false
                setBindBtnState()
            }
        })

        verificationInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                isInputVerification = s?.let { s.length > 0} ?: false
                setBindBtnState()
            }
        })

        phoneBindBtn.onClick {
            isBindPhone = true
            checkEmailOrPhoneRegister()
        }

        emailBindBtn.onClick {
            isBindPhone = false
            checkEmailOrPhoneRegister()
        }

        bindOrChangeAccountAction.onClick {
            // The type code is 2 for phone and 1 for email; the button is reachable only when both
            // fields are non-empty, because setBindBtnState controls it.
            viewModel?.bindZhifubaoAccount(accountInput.text.toString(),if(isBindPhone) 2 else 1,verificationInput.text.toString())
        }
    }


    private fun setBindBtnState(){
        bindOrChangeAccountAction.isEnabled = isInputAccount && isInputVerification
    }

    //设置'邮箱注册'和'手机注册'tab状态
    private fun checkEmailOrPhoneRegister(){
        emailRegisterText.isSelected = !isBindPhone
        phoneRegisterText.isSelected = isBindPhone
        phoneAreaNumber.visibility = if (isBindPhone) View.VISIBLE else View.INVISIBLE
        ivAccount.visibility = if (!isBindPhone) View.VISIBLE else View.INVISIBLE

        accountInput.hint = getString(if (isBindPhone) R.string.my_input_phone_account_hint else R.string.my_input_email_account_hint)
        accountInput.inputType =  if (isBindPhone) InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT
        // When the mode is switched, clearing the fields fires the text watchers, which reset the
        // flags and disable submit. The explicit resets below cover the first call from initView,
        // which runs before the watchers are attached.
        accountInput.setText("")
        verificationInput.setText("")

        isInputAccount = false
        isInputVerification = false
    }
}
