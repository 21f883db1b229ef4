/*
 * Groups the fixed login and payment SDK identifiers, with one nested object per platform, as
 * compile-time constants.
 */
package com.lorvitix.cn

object Constants {

    object ZhiFuBao{
        const val APP_ID = "YOUR_ALIPAY_APP_ID"   // 支付宝APPID
        /**
         * The app_id in this URL has to match APP_ID above, and the URL ends open at "state=" for
         * a value to be appended.
         */
        const val JUMP_TO_ZHIFUBAO_URL = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state="   // 跳转支付宝url
    }

    object WeiBo{
        const val APP_ID = "YOUR_WEIBO_APP_ID"   // 微博APPID
        const val REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"
        const val SCOPE =  ""
    }

    object QQ{
        const val APP_ID = "YOUR_QQ_APP_ID"   // QQAPPID
    }

    object WeChat{
        const val APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
