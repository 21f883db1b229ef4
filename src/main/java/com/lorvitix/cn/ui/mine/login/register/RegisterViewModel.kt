/*
 * Drives account registration by phone or by email: it asks the server to send a verification
 * code, then submits that code to create the account. Each call runs inside requestLifeScope and
 * awaits an RxHttp request parsed by ResponseParser. Registration results are posted to live data
 * looked up by one of two string keys, so screens must observe with the same key.
 */
package com.lorvitix.cn.ui.mine.login.register

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RegisterViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Keys for the phone and email registration results.
     */
    val registerPhoneAccountRequestKey = "registerPhoneAccountRequestKey"
    val registerEmailAccountRequestKey = "registerEmailAccountRequestKey"

    fun sendPhoneVerificationRequest(phone: String) {
        requestLifeScope {
            // The toast only shows after await returns, so a failed request skips it.
            RxHttp.get("api/captcha/sendPhoneCode")
                .add("phone", phone)
                .add("purpose", 2)
                .await(object : ResponseParser<String>() {})
            showToast(getString(R.string.toast_send_code_success))
        }
    }


    fun sendEmailVerificationRequest(email: String) {
        requestLifeScope {
            RxHttp.get("api/captcha/sendEmailCode")
                .add("email", email)
                .add("purpose", 2)
                .await(object : ResponseParser<String>() {})
            showToast(getString(R.string.toast_send_code_success))
        }
    }

    fun registerPhoneAccountRequest(phone: String, code: String) {
        requestLifeScope {
            val result = RxHttp.postJson("api/login/registerByPhone")
                .add("phone", phone)
                .add("code", code)
                .await(object : ResponseParser<LoginRsp>() {})
            // postValue, unlike setValue, may be called off the main thread.
            getMutableLiveData<LoginRsp>(registerPhoneAccountRequestKey).postValue(result)
        }
    }

    fun registerEmailAccountRequest(email: String, code: String, password: String) {
        requestLifeScope {
            // Unlike the phone flow, this request also sends the password, as pwd.
            val result = RxHttp.postJson("api/login/registerByEmail")
                .add("email", email)
                .add("pwd", password)
                .add("code", code)
                .await(object : ResponseParser<LoginRsp>() {})
            getMutableLiveData<LoginRsp>(registerEmailAccountRequestKey).postValue(result)
        }
    }

}
