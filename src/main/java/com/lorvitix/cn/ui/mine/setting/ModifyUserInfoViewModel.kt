/*
 * Sends profile edits from the settings screens to the server: general profile fields, Alipay
 * account and name, phone number and email, plus the verification codes for phone and email. Each
 * public method hands a suspend block to requestLifeScope from BaseViewModel. Inside that block an
 * RxHttp request is awaited, and the toast, refreshUserDetail and any follow-up run only after
 * await returns. The two Alipay methods also write the new value into the cached UserInfo.userInfo
 * before refreshing. Those two, updatePhone and addEmail end by closing the current activity
 * through ActivityManagerUtil.
 */
package com.lorvitix.cn.ui.mine.setting

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.user.ModifyUserInfoBean
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.net.parser.ResponseParser
import kotlinx.coroutines.CoroutineScope
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ModifyUserInfoViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Arguments left null are left out of the JSON. Runs successBlock only after the request succeeds.
     */
    fun modifyUserInfo(
            aliPayAccount: String? = null,
            birthday: String? = null,
            cityId: String? = null,
            headImgUrl: String? = null,
            location: String? = null,
            nickName: String? = null,
            provinceId: String? = null,
            sex: Int? = null,
            stateAreaId: String? = null,
            successBlock: () -> Unit = {}) {
        // The bean is built only when a cached user exists; with none, user is null and the
        // request body below falls back to an empty string.
        val user = if (UserInfo.userInfo != null){
            ModifyUserInfoBean(
                    aliPayAccount = aliPayAccount,
                    birthday = birthday,
                    cityId = cityId,
                    headImgUrl = headImgUrl,
                    location = location,
                    nickName = nickName,
                    provinceId = provinceId,
                    sex = sex,
                    stateAreaId = stateAreaId
            )
        }else{
            null
        }
        // Toast, refreshUserDetail and successBlock come after the await in sequence, so they run
        // only once the update request has returned.
        requestLifeScope {
            RxHttp.postJson("api/user/update")
                    .addAll(user?.getJsonString() ?: "")
                    .await(ModifyUserInfoResponseParser())
            showToast("修改成功")
            refreshUserDetail()
            successBlock()
        }
    }


    /**
     * These four methods each delegate to a private builder that returns the suspend block
     * requestLifeScope runs; the two send-code builders differ only in endpoint, parameter name
     * and purpose value (3 for email, 4 for phone).
     */
    fun sendEmailVerificationCode(email: String) = requestLifeScope(
            block = sendEmailVerificationCodeBlock(email)
    )

    fun sendPhoneVerificationCode(phone: String) = requestLifeScope(
            block = sendPhoneVerificationCodeBlock(phone)
    )

    fun updatePhone(phone: String,code: String) = requestLifeScope(
            block = updatePhoneBlock(phone,code)
    )
    fun addEmail(email: String,code: String) = requestLifeScope(
            block = addEmailBlock(email,code)
    )

    fun bindZhifubaoAccount(
            aliPayAccount: String,
            bindingWay: Int,
            code: String
    ) = requestLifeScope {
        // The parser's String result is kept as the message shown in the toast below.
        val message = RxHttp.postJson("api/user/updateAlipayAccount")
                .add("aliPayAccount", aliPayAccount)
                .add("bindingWay", bindingWay)
                .add("code", code)
                .await(BindZhifubaoAccountResponseParser())
        // An empty message falls back to the local success text, so "" shows toast_modify_success
        // while any non-empty message is shown as is.
        showToast(if (message.isEmpty()) getString(R.string.toast_modify_success) else  message)
        // Assumes a cached user; if UserInfo.userInfo is null here, !! throws NullPointerException
        // after the server has already accepted the change.
        val userInfo = UserInfo.userInfo!!
        userInfo.aliPayAccount = aliPayAccount
        // Assigning the same object back invokes the property's setter with the updated account.
        UserInfo.userInfo = userInfo
        refreshUserDetail()
        // The activity is closed last, after the cache update and the refreshUserDetail call.
        ActivityManagerUtil.appManager.finishActivity()
    }

    /**
     * onError hides the loading dialog on failure, and on success it is hidden right after the
     * await, so both paths close it.
     */
    fun addAliPayName(
            aliPayName: String,
    ) = requestLifeScope(onError = { hideLoadingTipDialog() }) {
        val message = RxHttp.postJson("api/user/addAliPayName")
                .add("aliPayName", aliPayName)
                .await(AddAliPayNameResponseParser())
        hideLoadingTipDialog()
        showToast(if (message.isEmpty()) getString(R.string.toast_modify_success) else  message)
        // Same cache update as the account binding, here for aliPayName, with the same non-null
        // requirement on the cached user.
        val userInfo = UserInfo.userInfo!!
        userInfo.aliPayName = aliPayName
        UserInfo.userInfo = userInfo
        refreshUserDetail()
        ActivityManagerUtil.appManager.finishActivity()
    }

    //发送绑定邮箱的验证码
    private fun sendEmailVerificationCodeBlock(email: String): suspend CoroutineScope.() -> Unit = {
        RxHttp.get("api/captcha/sendEmailCode")
                .add("email", email)
                .add("purpose", 3)
                .await(object : ResponseParser<String>() {})
        showToast(getString(R.string.toast_send_code_success))
    }

    //发送绑定手机的验证码
    private fun sendPhoneVerificationCodeBlock(phone: String): suspend CoroutineScope.() -> Unit = {
        RxHttp.get("api/captcha/sendPhoneCode")
                .add("phone", phone)
                .add("purpose", 4)
                .await(object : ResponseParser<String>() {})
        showToast(getString(R.string.toast_send_code_success))
    }

    /**
     * 修改手机号: on success the cached user is refreshed and the screen closes, as for the Alipay
     * account.
     */
    private fun updatePhoneBlock(phone: String, code: String): suspend CoroutineScope.() -> Unit = {
        RxHttp.postJson("api/user/updatePhone")
                .add("phone", phone)
                .add("code", code)
                .await(object : ResponseParser<String>() {})
        showToast(getString(R.string.toast_modify_success))
        refreshUserDetail()
        ActivityManagerUtil.appManager.finishActivity()
    }

    //绑定邮箱
    private fun addEmailBlock(email: String, code: String): suspend CoroutineScope.() -> Unit = {
        RxHttp.postJson("api/user/addEmail")
                .add("email", email)
                .add("code", code)
                .await(object : ResponseParser<String>() {})
        showToast(getString(R.string.toast_modify_success))
        refreshUserDetail()
        ActivityManagerUtil.appManager.finishActivity()
    }
}
