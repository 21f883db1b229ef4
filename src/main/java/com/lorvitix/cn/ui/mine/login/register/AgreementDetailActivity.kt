/*
 * The privacy flag picks both the title string and the HTML asset, so the title and the page
 * always match; without the extra, the terms of use show.
 */
package com.lorvitix.cn.ui.mine.login.register

import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel

/**
 * Intent extra: true opens the privacy agreement, false the terms of use.
 */
const val AGREEMENT_STATE = "AGREEMENT_STATE"

/**
 * 协议详情: the whole agreement page from the app's assets.
 */
class AgreementDetailActivity : BaseActivity<BaseViewModel>(R.layout.activity_agreement_detail) {

    /**
     * Lazy, so the extra is read on first use, once the activity has its Intent.
     */
    private val privacy by lazy { intent.getBooleanExtra(AGREEMENT_STATE, false) }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever the caller asks, so the title bar always shows here.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(if (privacy) R.string.privacy else R.string.use_agreement)
    }

    override fun initView() {
        // The whole asset is read into a UTF-8 string and loaded as data.
        findViewById<WebView>(R.id.agreementWebView).loadDataWithBaseURL(
            null,
            ConvertUtils.inputStream2String(
                assets.open(if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"), "utf-8"
            ),
            "text/html", "utf-8", null
        )
    }
}
