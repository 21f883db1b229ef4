/*
 * Builds strings for display: wraps an HTML fragment in a page with a viewport and styles, makes
 * random strings, and shows a string as a toast.
 */
package com.lorvitix.cn.utils.extension

import com.hjq.toast.ToastUtils
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.lorvitix.cn.R

fun String.addHeaderLabel():String{
    val colorStrDeep = QMUIColorHelper.colorToString(getColorForId(R.color.news_detail_webview_color))
    // colorToString gives #AARRGGBB; a fully opaque #FF alpha is removed so CSS gets #RRGGBB,
    // while other alpha values are kept.
    val colorStr = if (colorStrDeep.length == 9) colorStrDeep.replace("#FF","#") else colorStrDeep
    val headStr = """
        |<head>
        |<meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
        |<style>img{max-width: 100%; width:auto; height:auto!important;} video{max-width: 100%; width:auto; height:auto!important;} p{font-size:16px; color:${colorStr}}</style>
        |</head>
    """.trimMargin()
    return "<html>$headStr<body>$this</body></html>"
}

fun getRandomString(length:Int = 16, baseChar:String? = null):String{
    val allowedChars = baseChar?: "abcdefghijklmnopqrstuvwxyz_-#\$&*()ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789"
    // Each character is drawn independently, so repeats can occur; a length of 0 or less gives an
    // empty string.
    return (1..length)
        .map { allowedChars.random() }
        .joinToString("")
}

/**
 * 以 toast 显示这段文字
 */
fun String.showToast() {
    ToastUtils.show(this)
}
