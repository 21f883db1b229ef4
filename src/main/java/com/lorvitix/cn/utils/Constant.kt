/*
 * Date pattern strings in Java date-format letter syntax, for a year, a date and a date with
 * minutes.
 */
package com.lorvitix.cn.utils

const val TIME_YEAR = "yyyy"// 年
const val TIME_YEAR_MONTH_DAY = "yyyy-MM-dd"// 日期格式
const val TIME_YEAR_MONTH_DAY_HOUR_MIN = "yyyy-MM-dd HH:mm"// 日期格式
