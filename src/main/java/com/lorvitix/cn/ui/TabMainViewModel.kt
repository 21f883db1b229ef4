/*
 * Sets up the WeChat, QQ and Weibo SDK handles on BaseApp and fetches birthday,
 * feature-configuration and points data. Each fetch runs in requestLifeScope, awaits a parsed GET
 * response and posts the result with postValue to the holder that getMutableLiveData returns for
 * one of the three key strings. getIntegral posts only when the user is close below a grade
 * threshold.
 */
package com.lorvitix.cn.ui

import androidx.lifecycle.SavedStateHandle

import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.home.FunctionConfigurationBean
import com.lorvitix.cn.model.integral.IntegralListBean
import com.lorvitix.cn.model.user.UserBirthdayBean
import com.lorvitix.cn.net.parser.ResponseListParser
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.getFileProviderAuthorities
import com.lorvitix.cn.utils.device_utils.isX86Abi
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class TabMainViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * Observers must fetch their holder with these same strings to receive the matching result.
     */
    val requestBirthDayKey = "requestBirthDayKey"
    val functionConfigurationKey = "functionConfigurationKey"
    val popIntegralDialogKey = "popIntegralDialogKey"

    fun registerToWeChat() {
        BaseApp.wxApi = WXAPIFactory.createWXAPI(
            BaseApp.application, "YOUR_WECHAT_APP_ID",
            true
        )
        // The non-null assertion relies on the assignment just above; registerApp must follow
        // createWXAPI.
        BaseApp.wxApi!!.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun createQQApi() {
        BaseApp.tencentApi = Tencent.createInstance(
            "YOUR_QQ_APP_ID",
            BaseApp.application, getFileProviderAuthorities()
        )
    }

    fun registerToWeiBo() {
        val authInfo =
            AuthInfo(BaseApp.application, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html","")
        // The Weibo SDK is installed only when isX86Abi() returns false.
        if (!isX86Abi()) {
            WbSdk.install(BaseApp.application, authInfo)
        }
    }

    fun getUserBirthDay() {
        requestLifeScope {
            val birthdayBean =
                RxHttp.get("api/user/getBirthday")
                    .await(object : ResponseParser<UserBirthdayBean>() {})
            getMutableLiveData<UserBirthdayBean>(requestBirthDayKey).postValue(birthdayBean)
        }
    }

    fun getFunctionConfiguration() {
        requestLifeScope {
            val list =
                RxHttp.get("api/function/list")
                    .await(object : ResponseListParser<FunctionConfigurationBean>() {})
            getMutableLiveData<List<FunctionConfigurationBean>>(functionConfigurationKey).postValue(
                list
            )
        }
    }

    fun getIntegral() {
        requestLifeScope {
            val integralBean =
                RxHttp.get("api/score/showScore")
                    .await(object : ResponseParser<IntegralListBean>() {})
            // Beyond the top grade no dialog is posted and the grade list is not examined.
            if (integralBean.userIntegral > integralBean.maxGrade) {
                return@requestLifeScope
            }
            val gradeList = integralBean.gradeList.toMutableList()
            if (gradeList.size > 1) {
                // Ascending score order lets the loop meet the nearest grade at or above the
                // user's points first.
                gradeList.sortWith (Comparator { o1, o2 -> compareValues(o1.score,o2.score) })
            }
            // Posts the points still missing to the next grade when it is at most 2 away
            for (grade in gradeList) {
                // For example, userIntegral 48 with grades 50 and 100 stops at 50, since 50 - 48 =
                // 2, and posts PopIntegralBean(2, 50). If the nearest grade is more than 2 away,
                // the higher grades are farther still, so nothing is posted.
                if (integralBean.userIntegral <= grade.score) {
                    if (grade.score - integralBean.userIntegral <= 2) {
                        getMutableLiveData<PopIntegralBean>(popIntegralDialogKey).postValue(
                            PopIntegralBean(grade.score - integralBean.userIntegral, grade.score)
                        )
                        break
                    }
                }
            }
        }
    }
}
