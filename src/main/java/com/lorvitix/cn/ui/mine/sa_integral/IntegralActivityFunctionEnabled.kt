package com.lorvitix.cn.ui.mine.sa_integral

import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

/**
 * 等级里程功能是否开启: APP_CONFIGURATION_KEY 中的 mileage_key; a missing map or key counts as
 * enabled, as order_code_key and theme_key do.
 */
fun IntegralActivityFunctionEnabled(): Boolean =
    SharedPreferencesUtil.getHashMapData("APP_CONFIGURATION_KEY", Boolean::class.java)?.get("mileage_key") ?: true
