/*
 * Lists three region levels, broadest first, so COUNTRY, PROVINCE and CITY have ordinals 0, 1 and
 * 2.
 */
package com.lorvitix.cn.ui.store.choose_city

enum class Area {
    COUNTRY, PROVINCE, CITY
}
