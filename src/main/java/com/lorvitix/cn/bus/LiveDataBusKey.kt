/*
 * Holds the string keys used with LiveDataBus.postBus and observe; a sender and a receiver meet
 * only when both use the same constant, and each constant's value equals its own name.
 */
package com.lorvitix.cn.bus

object LiveDataBusKey {
    const val key = "key"

    const val values = "values"

    const val modifyAddressKey = "modifyAddressKey"

    const val chooseAddressKey = "chooseAddressKey"

    const val modifyThemeKey = "modifyThemeKey"

    const val isCanChangeGoBackImg = "isCanChangeGoBackImg"

    const val isChoosePrize = "isChoosePrize"

    const val gotoPrimaryPage = "gotoPrimaryPage"

    /**
     * Each flow has its own key, so an event posted for one flow reaches only the observers
     * registered under that exact key.
     */
    const val bindVerificationCodeTime = "bindVerificationCodeTime"

    const val bindEmailVerificationCodeTime = "bindEmailVerificationCodeTime"

    const val bindPhoneVerificationCodeTime = "bindPhoneVerificationCodeTime"

    const val bindZhifubaoVerificationCodeTime = "bindZhifubaoVerificationCodeTime"

    const val loginVerificationCodeTime = "loginVerificationCodeTime"

    const val registerVerificationCodeTime = "registerVerificationCodeTime"

    const val resetPasswordVerificationCodeTime = "resetPasswordVerificationCodeTime"

    const val DELETE_ACCOUNT = "DELETE_ACCOUNT"

    const val LOG_OUT = "LOG_OUT"
}
