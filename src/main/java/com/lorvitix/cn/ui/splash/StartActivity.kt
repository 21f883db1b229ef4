/*
 * Runs the launch screen: it fades in the logo over 500 ms, then waits two seconds in a coroutine
 * on the activity's lifecycle scope. If no consent is stored, it asks for agreement to the privacy
 * policy and terms; otherwise it goes straight on. Agreeing and the stored-consent path end the
 * same way: the push and map SDKs are initialised, SplashActivity starts and this activity
 * finishes. Declining ends the whole process. The consent text carries two tappable titles, and
 * each opens a bottom sheet that renders the matching bundled HTML file in a WebView.
 */
package com.lorvitix.cn.ui.splash

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ConvertUtils
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getScreenHeight
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

class StartActivity : BaseActivity<BaseViewModel>(R.layout.activity_start) {

    override fun initView() {
        QMUIViewHelper.fadeIn(findViewById<ImageView>(R.id.logoImage), 500, null, true)
        rxLifeScope.launch {
            delay(2000)
            // On first launch the key is unset and reads as the default false, so the dialog
            // shows; only the positive button writes true.
            if (SharedPreferencesUtil.getValue<Boolean>("IS_POP_PRIVACY_DIALOG", false) == false) {
                showAgreement()
            } else {
                (BaseApp.application as BaseApp).initJPush()
                (BaseApp.application as BaseApp).initBaidu()
                // The SDK setup runs only once consent is stored, here and in the positive button.
                // finish keeps this screen out of the back stack.
                startActivity(Intent(this@StartActivity, SplashActivity::class.java).putExtras())
                finish()
            }
        }
    }

    private fun showAgreement() {
        //用AlertDialog属性显示
        val dialogText = "欢迎使用Sonny Angel, 为了更好地保护您的隐私和个人信息安全，SA根据国家相关法律规定拟定了《隐私保护》和《使用条款》，请您在使用前仔细阅读并同意。"
        val spannableString = SpannableString(dialogText)
        val colorSpan = ForegroundColorSpan(getColorForId(R.color.color_FF8EA2))
        val underlineSpan = UnderlineSpan()
        // serveClick opens the terms (isPrivacy false), and privacyClick opens the privacy
        // document.
        val serveClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showAgreementDialog(false)
            }
        }
        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showAgreementDialog(true)
            }
        }
        // Offsets are character indices into dialogText, with the end excluded: 51 to 57 is 《隐私保护》
        // and 58 to 64 is 《使用条款》. Any change to the text must move these numbers. A span object holds one
        // range, so the second link gets its own colour and underline spans.
        spannableString.setSpan(
            colorSpan,
            51,
            57,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(getColorForId(R.color.color_FF8EA2)),
            58,
            64,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            underlineSpan,
            51,
            57,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            UnderlineSpan(),
            58,
            64,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The privacy title range gets privacyClick and the terms range gets serveClick, so each
        // title opens its own document.
        spannableString.setSpan(
            privacyClick,
            51,
            57,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            serveClick,
            58,
            64,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val textView = TextView(this)
        // These values are raw pixels, not dp, so the visible padding varies with screen density.
        textView.setPadding(55, 55, 55, 15)
        textView.text = spannableString
        textView.isClickable = true
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // both titles would do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // setCancelable(false) blocks back and outside taps, so the user must pick one of the two
        // buttons.
        val dialog = AlertDialog.Builder(this).setView(textView)
            .setNegativeButton("不同意", null)
            .setPositiveButton("同意") { dialog, _ ->
                SharedPreferencesUtil.putValue("IS_POP_PRIVACY_DIALOG", true)
                dialog.dismiss()

                (BaseApp.application as BaseApp).initJPush()
                (BaseApp.application as BaseApp).initBaidu()
                startActivity(Intent(this@StartActivity, SplashActivity::class.java).putExtras())
                finish()
            }
            .setCancelable(false)
            .create()
        dialog.show()
        // Buttons exist only after show, so the listener is replaced here. This replacement also
        // stops the default dismiss. A tap closes every activity in the task and then ends the
        // process.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener {
                finishAffinity()
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(0)
            }
    }

    /**
     * Called from the two link spans; isPrivacy picks both the sheet title and which asset file is
     * loaded.
     */
    fun showAgreementDialog(isPrivacy: Boolean) {
        val contentView =
            View.inflate(this, R.layout.dialog_agreement_layout, null)
        showBottomSheet(
            contentView,
            true,
            { _, dialogView ->
                val titleView = dialogView.findViewById<TextView>(R.id.agreementTitle)
                titleView.text =
                    getString(if (isPrivacy) R.string.privacy else R.string.use_agreement)
                val agreementWebView = dialogView.findViewById<WebView>(R.id.agreementWebView)
                // The WebView is sized to 62% of the screen height, e.g. a 2000 px screen gives
                // 1240 px.
                agreementWebView.setLayoutHeight(
                    (getScreenHeight() * 0.62).toInt()
                )
                // The whole asset is read into one string decoded as UTF-8 before the WebView gets
                // it.
                val htmlStr = ConvertUtils.inputStream2String(
                    BaseApp.application.assets.open(
                        if (isPrivacy) "sa_privacy_agreement.html" else "sa_agreement.html"
                    ),
                    "utf-8"
                )
                // With a null base URL the page loads against about:blank, so relative links and
                // resources in the HTML do not resolve to assets.
                agreementWebView.loadDataWithBaseURL(
                    null,
                    htmlStr,
                    "text/html",
                    "utf-8",
                    null
                )
                val optionLayout = dialogView.findViewById<LinearLayout>(R.id.optionLayout)
                // optionLayout is hidden, so this sheet shows only the title and the document.
                optionLayout.visibility = View.GONE
            }
        )
    }
}
