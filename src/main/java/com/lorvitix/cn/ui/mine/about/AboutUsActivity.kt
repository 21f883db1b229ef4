/*
 * Builds the about screen, which has a visible title bar, a version label, and two taps that open
 * a bottom sheet showing a bundled HTML agreement. showAgreementDialog uses one flag to choose
 * both the sheet title and the asset file, so the terms and privacy paths share the same code.
 */
package com.lorvitix.cn.ui.mine.about

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.utils.extension.getScreenHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.setLayoutHeight

class AboutUsActivity : BaseActivity<BaseViewModel>(R.layout.activity_about_us) {

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever the caller asks, so the title bar is always shown on this screen.
        super.initTitleBarLayout(true)
        findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_about_us)
    }

    override fun initView() {
        findViewById<TextView>(R.id.useTerms).onClick { showAgreementDialog(false) }
        findViewById<TextView>(R.id.privacyProtect).onClick { showAgreementDialog(true) }
        // The version text is fixed here instead of being read from the build.
        findViewById<TextView>(R.id.currentVersion).text = getStringTemplate(R.string.about_us_version, "1.3.0")
    }

    fun showAgreementDialog(privacy: Boolean) {
        val dialogView = View.inflate(this, R.layout.dialog_agreement_layout, null)
        // All setup happens in the callback on the inflated view, so the title, size and HTML are
        // applied to that sheet's own views.
        showBottomSheet(dialogView, true) { _, view ->
            view.findViewById<TextView>(R.id.agreementTitle).text = getString(if (privacy) R.string.privacy else R.string.use_agreement)
            view.findViewById<WebView>(R.id.agreementWebView).let {
                // Gives the WebView 62% of the screen height, so a 2000 px screen gets 1240 px
                // after truncation.
                it.setLayoutHeight((getScreenHeight() * 0.62).toInt())
                // Reads the whole asset as a UTF-8 string and loads it as HTML text instead of by
                // URL.
                it.loadDataWithBaseURL(null,
                    ConvertUtils.inputStream2String(BaseApp.application.assets.open(if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"), "utf-8"),
                    "text/html",
                    "utf-8",
                    null)
            }
            // Hides the options row, so the sheet shows only the title and the agreement text.
            view.findViewById<LinearLayout>(R.id.optionLayout).visibility = View.GONE
        }
    }

}
