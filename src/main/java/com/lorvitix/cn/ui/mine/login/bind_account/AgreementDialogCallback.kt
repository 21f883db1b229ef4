/*
 * Fills the agreement bottom sheet: it hides the option layout, sets the title and loads the
 * matching HTML asset into the WebView.
 */
package com.lorvitix.cn.ui.mine.login.bind_account

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.screenHeight
import com.lorvitix.cn.utils.extension.setLayoutHeight

/**
 * 协议弹窗内容: privacy true shows the privacy text, false the terms of use, read-only like the
 * login screen's sheet.
 */
internal fun agreementDialogCallback(activity: BindAccountActivity, privacy: Boolean): (BottomSheetDialog, View) -> Unit =
    { _, view ->
        view.findViewById<LinearLayout>(R.id.optionLayout).visibility = View.GONE
        view.findViewById<TextView>(R.id.agreementTitle).text =
            activity.getString(if (privacy) R.string.privacy else R.string.use_agreement)
        view.findViewById<WebView>(R.id.agreementWebView).let {
            // 协议页占屏幕高度的 72%
            it.setLayoutHeight((screenHeight * 0.72).toInt())
            // The asset is read into a string each time the sheet is built and loaded with no base
            // URL.
            it.loadDataWithBaseURL(
                null,
                ConvertUtils.inputStream2String(
                    activity.assets.open(if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"), "utf-8"
                ),
                "text/html", "utf-8", null
            )
        }
    }
