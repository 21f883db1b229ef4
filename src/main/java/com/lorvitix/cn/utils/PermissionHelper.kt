/*
 * Runs Android runtime permission requests for a Fragment or FragmentActivity host.
 * requestPermissions stores the caller's callback and answers at once if everything is already
 * granted. Otherwise it shows a non-cancelable consent dialog with links to the two agreement
 * pages, and only confirming there starts the system request. The host must forward its
 * onRequestPermissionsResult here, where the stored callback is resolved or, once the system no
 * longer shows a rationale, a settings dialog is offered. Only one callback is held, so a new
 * request replaces any pending one.
 */
package com.lorvitix.cn.utils

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ConvertUtils
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.screenHeight
import com.lorvitix.cn.utils.extension.setLayoutHeight

class PermissionHelper {

    /**
     * Set by requestPermissions, then invoked by the result handler or the settings dialog's
     * cancel button.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Results carrying any other code are ignored by onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 100
    private var fragment: Fragment? = null
    private var activity: FragmentActivity? = null

    // 支持 Fragment 初始化
    constructor(fragment: Fragment) {
        this.fragment = fragment
        // requireActivity throws if the fragment is not attached, so build the helper only after
        // attachment.
        this.activity = fragment.requireActivity()
    }

    // 支持 Activity 初始化
    constructor(activity: FragmentActivity) {
        // fragment stays null here, so every fragment?. call below falls back to the activity
        // path.
        this.activity = activity
    }

    fun checkPermissions(permissions: Array<String>): Boolean {
        val context = fragment?.context ?: activity
        // With an empty array, all returns true, so no permissions counts as granted.
        return context != null && permissions.all {
            ContextCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun requestPermissions(permissions: Array<String>, rationale: String, callback: (Boolean) -> Unit) {
        // Stored before the check so the later result and settings paths can reach the same
        // callback.
        permissionCallback = callback

        if (checkPermissions(permissions)) {
            callback(true) // 如果权限已被授予，直接返回成功
            return
        }

        // fragment.requestPermissions returns Unit, so the elvis branch only runs when no fragment
        // was given.
        showPermissionRationaleDialog(rationale, {
            // 根据调用者类型来请求权限
            fragment?.requestPermissions(permissions, PERMISSION_REQUEST_CODE)
                ?: ActivityCompat.requestPermissions(activity!!, permissions, PERMISSION_REQUEST_CODE)
        }, {
            callback(false) // 用户取消了权限请求
        })
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults (the request was interrupted or cancelled) grants nothing.
            val isGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            when {
                isGranted -> permissionCallback?.invoke(true)
                // Reached only when grantResults is empty, since any non-empty all-granted array
                // took the branch above.
                grantResults.isEmpty() -> permissionCallback?.invoke(false)
                // A rationale still being allowed means a plain denial, so the caller gets false.
                // The else case means prompts are blocked; there, choosing settings never invokes
                // the callback.
                shouldShowRationale(permissions) -> permissionCallback?.invoke(false)
                else -> showSettingsDialog() // 如果用户选择了 "不再提醒"，显示设置对话框
            }
        }
    }

    fun showAgreementDialog(privacy: Boolean) {
        val hostActivity = fragment?.requireActivity() ?: activity
        val contentView = View.inflate(hostActivity, R.layout.dialog_agreement_layout, null)
        hostActivity?.also {
            it.showBottomSheet(contentView, true) { dialog, view ->
                val title = view.findViewById<TextView>(R.id.agreementTitle)
                title.text = it.getString(if (privacy) R.string.privacy else R.string.use_agreement)
                val web = view.findViewById<WebView>(R.id.agreementWebView)
                // Fixes the WebView at 62% of screen height, e.g. 1240 px on a 2000 px screen.
                web.setLayoutHeight((screenHeight * 0.62).toInt())
                // The privacy flag picks which bundled asset file is read and loaded with no base
                // URL.
                val html = ConvertUtils.inputStream2String(BaseApp.application.assets.open(if (privacy) "sa_privacy_agreement.html" else "sa_agreement.html"), "utf-8")
                web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                val optionLayout = view.findViewById<LinearLayout>(R.id.optionLayout)
                // Hiding the option row leaves the sheet as read-only text.
                optionLayout.visibility = View.GONE
            }
        }
    }

    fun highlightSubstringInString(
        text: String,
        spannableString: SpannableString,
        substring: String,
        color: Int,
        clickableSpan: ClickableSpan
    ) {
        // Only the first occurrence of substring is styled; if it is absent, nothing changes.
        val startIndex = text.indexOf(substring)
        if (startIndex != -1) {
            val endIndex = startIndex + substring.length
            spannableString.also {
                // Colour, underline and click share one range, so the tappable area matches the
                // highlighted text.
                it.setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                it.setSpan(UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                it.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    }

    private fun showPermissionRationaleDialog(rationale: String, onConfirm: () -> Unit, onDeny: () -> Unit) {
        // The rationale is inserted mid-sentence. The two bracketed titles must stay in this text,
        // or the highlighting calls below find nothing to link.
        val privacy = "欢迎使用Sonny Angel, " + rationale + "SA根据国家相关法律规定拟定了《隐私保护》和《使用条款》，请您在使用前仔细阅读并同意，不授权该权限并不会影响其它功能的使用。"

        val spannableString = SpannableString(privacy)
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

        highlightSubstringInString(privacy, spannableString, "《隐私保护》", getColorForId(R.color.color_FF8EA2), privacyClick)
        highlightSubstringInString(privacy, spannableString, "《使用条款》", getColorForId(R.color.color_FF8EA2), serveClick)

        val view = TextView(activity!!)
        view.setPadding(55, 55, 55, 15)
        view.text = spannableString
        view.isClickable = true
        // LinkMovementMethod is what routes taps to the ClickableSpans.
        view.movementMethod = LinkMovementMethod.getInstance()

        val dialog = AlertDialog.Builder(activity!!)
            .setView(view)
            .setNegativeButton("不同意", null)
            .setPositiveButton("同意") { dialogInterface, _ ->
                dialogInterface.dismiss()
                onConfirm()
            }
            .setCancelable(false)
            .create()

        dialog.show()

        // The buttons exist only after show, so the negative listener is replaced here. The new
        // listener dismisses the dialog itself and then runs onDeny.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            dialog.dismiss()
            onDeny()
        }
    }



    private fun shouldShowRationale(permissions: Array<out String>): Boolean {
        // True if any permission would still show a rationale, i.e. none is blocked from further
        // prompts.
        return permissions.any {
            fragment?.shouldShowRequestPermissionRationale(it)
                ?: ActivityCompat.shouldShowRequestPermissionRationale(activity!!, it)
        }
    }

    private fun showSettingsDialog() {
        val context = fragment?.context ?: activity
        context?.let {
            androidx.appcompat.app.AlertDialog.Builder(it)
                .setTitle("权限未授予")
                .setMessage("此功能需要必要的权限，请在设置中开启所需权限")
                .setPositiveButton("去设置") { _, _ -> openAppSettings() }
                .setNegativeButton("取消") { _, _ -> permissionCallback?.invoke(false) }
                .setCancelable(false)
                .show()
        }
    }

    private fun openAppSettings() {
        val context = fragment?.context ?: activity
        context?.let {
            // Opens this app's details page in system settings, where the user can grant
            // permissions by hand.
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", it.packageName, null)
                it.startActivity(this)
            }
        }
    }
}
