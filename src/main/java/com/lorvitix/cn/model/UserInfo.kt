/*
 * Keeps the signed-in session in shared preferences, so each getter reads storage afresh and each
 * setter writes through. Setting the user record also binds the push alias to the user's id, and
 * clearing it deletes that alias. Being logged in needs both a non-empty token and a stored user;
 * clear resets both and drops two per-user dialog flags.
 */
package com.lorvitix.cn.model

import cn.jpush.android.api.JPushInterface
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.model.ams.CosParamBean
import com.lorvitix.cn.model.login.LoginRsp
import com.lorvitix.cn.utils.log.XLog
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

object UserInfo {

    var userInfo: LoginRsp?
        get() = SharedPreferencesUtil.getBean("USER_INFO_KEY") as LoginRsp?
        set(value) {
            // A null value removes the stored record and unbinds the push alias.
            if (value == null) {
                SharedPreferencesUtil.removeKey("USER_INFO_KEY")
                JPushInterface.deleteAlias(BaseApp.application, jpushSequence)
            } else {
                XLog.d("USER_INFO Glide",value.headImgUrl)
                SharedPreferencesUtil.putBean("USER_INFO_KEY", value)
                JPushInterface.setAlias(BaseApp.application, jpushSequence, value.id)
            }
        }
    var cosParam: CosParamBean?
        get() = SharedPreferencesUtil.getBean("COS_PARAM_KEY") as CosParamBean?
        set(value) {
            if (value != null) {
                SharedPreferencesUtil.putBean("COS_PARAM_KEY", value)
            }else{
                SharedPreferencesUtil.removeKey("COS_PARAM_KEY")
            }
        }
    /**
     * Private and never changed here, so every alias call sends sequence 1.
     */
    private var jpushSequence = 1

    var token: String = ""
        get() = SharedPreferencesUtil.getValue<String>("token", "")!!
        set(value) {
            SharedPreferencesUtil.putValue("token", value)
        field=value
    }

    // 天猫 host
    var tianmaoUrl: String?
        get() = SharedPreferencesUtil.getValue("TIANMAO_URL", "") as String?
        set(value) {
            // Null is saved as an empty string, so the getter then returns "" rather than null.
            SharedPreferencesUtil.putValue("TIANMAO_URL", value ?: "")
        }

    fun isLogin(): Boolean = token.isNotEmpty() && null != userInfo

    fun clear() {
        this.userInfo = null
        this.token = ""
        SharedPreferencesUtil.removeKey("IS_POP_BIND_ALIPAY_NAME_DIALOG")
        SharedPreferencesUtil.removeKey("CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG")
    }

}
