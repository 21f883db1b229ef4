/*
 * Binds an account to a phone number or email after a third-party login: two methods request a
 * verification code and two submit that code to bind. Each request runs inside requestLifeScope
 * and awaits its response through a ResponseParser. On a successful bind, the returned login data
 * replaces UserInfo.userInfo, a "gotoPrimaryPage" bus event is posted, and every activity except
 * TabMainActivity is finished. The bean is then posted to the LiveData under bindPhoneKey or
 * bindEmailKey. A send method has to be called before its bind method, since the bind request
 * carries the code the user received.
 */
package com.lorvitix.cn.ui.mine.login.bind_account

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.login.BindAccountBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.showToast

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class BindAccountViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    //发送手机验证码
    fun sendPhoneVerificationRequest(phone: String) {
        requestLifeScope {
            RxHttp.get("api/captcha/sendPhoneCode")
                .add("phone", phone)
                .add("purpose", 4)
                .await(object : ResponseParser<String>() {})
            // Reached only after await has returned, so the toast follows the server response
            // instead of the tap.
            getString(R.string.toast_send_code_success).showToast()
        }
    }

    //发送邮箱验证码
    fun sendEmailVerificationRequest(email: String) {
        requestLifeScope {
            RxHttp.get("api/captcha/sendEmailCode")
                .add("email", email)
                .add("purpose", 3)
                .await(object : ResponseParser<String>() {})
            getString(R.string.toast_send_code_success).showToast()
        }
    }


    //绑定手机
    val bindPhoneKey = "bindPhoneKey"
    /**
     * ifUnbind is sent to the server unchanged as "ifUnBind".
     */
    fun bindPhone(phone: String, code: String, ifUnbind: Boolean) {
        requestLifeScope {
            RxHttp.postJson("api/login/bindingPhoneAfterThirdPartLogin")
                .add("code", code)
                .add("ifUnBind",ifUnbind)
                .add("phone", phone)
                .await(object : ResponseParser<BindAccountBean>() {}).apply {
                    // If ifBindingSuccessful is false, nothing happens here: user info is left as
                    // it was and no value is posted under bindPhoneKey.
                    if (ifBindingSuccessful){
                        // User info is stored before the bus event so that anything reacting to
                        // "gotoPrimaryPage" already sees the new login data.
                        UserInfo.userInfo = loginRsp
                        LiveDataBus.postBus("gotoPrimaryPage")
                        ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
                        getMutableLiveData<BindAccountBean>(bindPhoneKey).postValue(this)
                    }
                }
        }
    }

    //绑定邮箱
    val bindEmailKey = "bindEmailKey"
    fun bindEmail(email: String, code: String, password: String, ifUnbind: Boolean) {
        requestLifeScope {
            RxHttp.postJson("api/login/bindingEmailAfterThirdPartLogin")
                .add("code", code)
                .add("ifUnBind", ifUnbind)
                .add("email", email)
                .add("pwd", password)
                .await(object : ResponseParser<BindAccountBean>() {})
                .apply {
                    // Same success path as bindPhone, except this request also carries the
                    // password as "pwd" and the result goes to bindEmailKey.
                    if (ifBindingSuccessful){
                        UserInfo.userInfo = loginRsp
                        LiveDataBus.postBus("gotoPrimaryPage")
                        ActivityManagerUtil.appManager.finishAllExcept(TabMainActivity::class.java)
                        getMutableLiveData<BindAccountBean>(bindEmailKey).postValue(this)
                    }
                }
        }
    }
}
