/*
 * Sets up a web view for news detail pages. Construction runs one setup pass: it enables
 * JavaScript and DOM storage, turns off zoom and caching, and adds an app identification string to
 * the user agent. Callers run scripts through exec. The top inset reported to the base class is a
 * fixed dimension plus the status bar height.
 */
package com.lorvitix.cn.ui.news.detail

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStatusBarHeight

class SAWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : QMUIWebView(context, attrs, defStyle) {
    init {
        init(context)
    }

    protected fun init(context: Context) {
        val settings = getSettings()

        settings.javaScriptEnabled = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        // Pages that declare no charset are decoded as GBK.
        settings.defaultTextEncodingName="GBK"
        settings.useWideViewPort = true//设置webview推荐使用的窗口。使用html的viewport标签或者使用wideviewport
        settings.loadWithOverviewMode = true

        settings.domStorageEnabled = true
        settings.defaultFontSize=50

        // Every load goes to the network instead of using cached copies.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The guard is needed because mixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }

        val screenSize = "${QMUIDisplayHelper.getScreenWidth(context)}x${QMUIDisplayHelper.getScreenHeight(context)}"
        // Produces, for example, "LorviTix/1.2 (Android; 30; Screen/1080x2340; Scale/2.75)".
        val userAgent = "LorviTix/${QMUIPackageHelper.getAppVersion(context)} (Android; ${Build.VERSION.SDK_INT}; Screen/${screenSize}; Scale/${QMUIDisplayHelper.getDensity(context)})"
        val webagent = settings.userAgentString
        // 仅在尚未包含自定义标识时追加
        if (webagent == null || !webagent.contains(userAgent)) {
            settings.userAgentString = "$webagent $userAgent"
        }
        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * 执行脚本
     * @param jsCode 脚本
     */
    fun exec(jsCode: String) {
        // The null callback means any value the script returns is discarded.
        evaluateJavascript(jsCode, null)
    }

    override fun getExtraInsetTop(density: Float): Int {
        // The dp_45 dimension in pixels plus the status bar height, e.g. 45dp at density 3 is 135
        // plus 72 gives 207.
        return getDimen(R.dimen.dp_45).toInt() + getStatusBarHeight()
    }
}
