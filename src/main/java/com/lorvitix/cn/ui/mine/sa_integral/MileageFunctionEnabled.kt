package com.lorvitix.cn.ui.mine.sa_integral

/**
 * 等级里程功能是否开启: the server's function flags (APP_CONFIGURATION_KEY) name no key for it, and a
 * missing key counts as enabled (as order_code_key and theme_key do), so it is always on.
 */
fun mileageFunctionEnabled(): Boolean = true
