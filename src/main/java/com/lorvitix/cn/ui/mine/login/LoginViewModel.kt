/*
 * Drives the login screen: it starts or receives third-party authorization (Alipay, Weibo,
 * WeChat), exchanges the resulting code or token with the backend, and also handles phone-code and
 * email/password login. Each request runs inside requestLifeScope and reports its outcome by
 * posting to a keyed MutableLiveData from getMutableLiveData, which the screen observes through
 * thirdPartLoginKey or accountLoginKey. The three third-party flows share one result shape: a
 * binding flag is posted, and only when it is true is the returned login response stored in
 * UserInfo.userInfo. WeChat takes two steps: sendWxOauthRequest opens authorization, and
 * weChatLoginRequest must later be called with the authorization code.
 */
package com.lorvitix.cn.ui.mine.login

import androidx.lifecycle.SavedStateHandle
import com.alipay.sdk.app.OpenAuthTask
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.model.login.ThirdPartLoginBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.extension.bundleToString
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.log.XLog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class LoginViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * These public keys let the screen observe the same LiveData instances that the requests post
     * to; thirdPartLoginKey carries a Boolean and accountLoginKey a LoginRsp.
     */
    val thirdPartLoginKey = "thirdPartLoginKey"
    val accountLoginKey = "accountLoginKey"
    /**
     * Unlike the other two keys, this one is private; it carries the String result of
     * sendPhoneVerification.
     */
    private val sendPhoneVerificationKey = "sendPhoneVerificationKey"

    // Alipay auth result: 9000 succeeds, 4000/4001/5000 fail (the SDK then passes no bundle), other codes are ignored
    val openAuthTask = OpenAuthTask.Callback { resultCode, memo, bundle ->
        when (resultCode) {
            4000, 4001, 5000 -> XLog.d(LOG_TAG(),"业务失败, 结果码：$resultCode 结果信息：$memo 结果数据：${bundle?.bundleToString()}")
            9000 -> {zhifubaoLoginRequest(bundle.getString("auth_code") ?: "")
                XLog.d(LOG_TAG(),"业务成功, 结果码：$resultCode 结果信息：$memo 结果数据：${bundle.bundleToString()}")
            }
        }
    }

    val wbAuthListener = object : WbAuthListener {
        override fun onSuccess(token: Oauth2AccessToken) {
            // An invalid session is dropped silently: no request is sent and nothing is posted, so
            // the screen gets no result.
            if (token.isSessionValid) {
                weiboLoginRequest(token.token)
            }
        }

        override fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage) {
            showToast(wbConnectErrorMessage.errorMessage)
        }

        override fun cancel() {
            showToast("取消授权")
        }
    }

    private fun zhifubaoLoginRequest(oauthCode: String) {
        requestLifeScope {
            val loginBean = RxHttp.postJson("api/login/alipayLogin")
                .add("oauthCode", oauthCode)
                .await(object : ResponseParser<ThirdPartLoginBean>() {})
            // False leaves UserInfo.userInfo untouched, so a login state is only stored for a
            // bound account.
            getMutableLiveData<Boolean>(thirdPartLoginKey).postValue(loginBean.ifBindingAccount)
            if (loginBean.ifBindingAccount) {
                UserInfo.userInfo = loginBean.loginRsp
            }
        }
    }

    /**
     * Same flow as the Alipay request; only the endpoint and the field name "code" differ.
     */
    fun weiboLoginRequest(code: String) {
        requestLifeScope {
            val loginBean = RxHttp.postJson("api/login/wbLogin")
                .add("code", code)
                .await(object : ResponseParser<ThirdPartLoginBean>() {})
            getMutableLiveData<Boolean>(thirdPartLoginKey).postValue(loginBean.ifBindingAccount)
            if (loginBean.ifBindingAccount) {
                UserInfo.userInfo = loginBean.loginRsp
            }
        }
    }

    /**
     * Expects the code from the WeChat authorization started by sendWxOauthRequest.
     */
    fun weChatLoginRequest(code: String) {
        requestLifeScope {
            val loginBean = RxHttp.postJson("api/login/wxLogin")
                .add("code", code)
                .await(object : ResponseParser<ThirdPartLoginBean>() {})
            getMutableLiveData<Boolean>(thirdPartLoginKey).postValue(loginBean.ifBindingAccount)
            if (loginBean.ifBindingAccount) {
                UserInfo.userInfo = loginBean.loginRsp
            }
        }
    }

    fun sendPhoneVerification(phone: String) {
        requestLifeScope {
            val errMessage = RxHttp.get("api/captcha/sendPhoneCode")
                .add("phone", phone)
                .add("purpose", 1)
                .await(object : ResponseParser<String>() {})
            // The String from the parser is posted as is for purpose 1, so observers of
            // sendPhoneVerificationKey receive it unchanged.
            getMutableLiveData<String>(sendPhoneVerificationKey).postValue(errMessage)
        }
    }

    fun sendWxOauthRequest() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "sonny_angel"
        // If BaseApp.wxApi is null, the safe call skips sending and gives no feedback.
        BaseApp.wxApi?.sendReq(req)
    }

    /**
     * 手机号登陆
     * @param phone String
     * @param code String
     */
    fun loginPhoneRequest(phone: String, code: String) {
        requestLifeScope {
            val loginRsp =
                RxHttp.postJson("api/login/loginWithPhone")
                    .add("phone", phone)
                    .add("code", code)
                    .await(object : ResponseParser<LoginRsp>() {})
            // Unlike the third-party flows, account login posts the whole LoginRsp and does not
            // set UserInfo.userInfo here.
            getMutableLiveData<LoginRsp>(accountLoginKey).postValue(loginRsp)
        }
    }

    /**
     * 邮箱登陆
     * @param email String
     * @param password String
     */
    fun loginEmailRequest(email: String, password: String) {
        requestLifeScope {
            val loginRsp =
                RxHttp.postJson("api/login/loginWithEmail")
                    .add("email", email)
                    .add("password", password)
                    .await(object : ResponseParser<LoginRsp>() {})
            // Shares accountLoginKey with phone login, so a single observer receives results from
            // both account methods.
            getMutableLiveData<LoginRsp>(accountLoginKey).postValue(loginRsp)
        }
    }
}
