/*
 * Collects the SharedPreferences key strings used across the app in one object, so readers and
 * writers share the same constant. Each value is spelled exactly like its constant name, which
 * keeps the keys distinct and makes a stored entry easy to match to its constant.
 */
package com.lorvitix.cn.utils.shared_preferences

/**
 * @ClassName SPConstants
 */
object SPConstants {
  /**
   * SharedPreferences 存储的 Key
   */
  const val USER_INFO_KEY = "USER_INFO_KEY"

  const val COS_PARAM_KEY = "COS_PARAM_KEY"

  const val AMS_PARAM_KEY = "AMS_PARAM_KEY"

  const val TIANMAO_URL = "TIANMAO_URL"

  const val APP_CONFIGURATION_KEY = "APP_CONFIGURATION_KEY"
  //当前用户主题
  const val CURRENT_USER_THEME_ID = "CURRENT_USER_THEME_ID"

  //支付宝实名弹窗
  const val IS_POP_BIND_ALIPAY_NAME_DIALOG = "IS_POP_BIND_ALIPAY_NAME_DIALOG"

  //splash页是否弹窗
  const val IS_POP_SPLASH_PAGE = "IS_POP_SPLASH_PAGE"

  //是否弹窗隐私协议
  const val IS_POP_PRIVACY_DIALOG = "IS_POP_PRIVACY_DIALOG"

  //当前用户是否已经弹窗 生日
  const val CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG = "CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG"

  //关闭 超过库存提示框的 取消后的状态
  const val CLOSE_INVENTORY_TIP = "CLOSE_INVENTORY_TIP"
}
