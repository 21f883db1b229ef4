/*
 * Lets the user enter an Alipay name and submit it through ModifyUserInfoViewModel.addAliPayName
 * once a confirmation dialog is accepted. A TextWatcher keeps the confirm button enabled only
 * while the input length is 1 to 50. The click handler still rejects input that is blank after
 * trimming, and the loading dialog is shown just before the request is made.
 */
package com.lorvitix.cn.ui.mine.setting

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.showToast

class BindAliPayNameActivity : BaseActivity<ModifyUserInfoViewModel>(
    R.layout.activity_bind_ali_pay_name,
    ModifyUserInfoViewModel::class.java
) {
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_alipay_name_title)
    }

    override fun initView() {
        // Starts disabled because the watcher only runs after the first edit.
        findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).isEnabled = false

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A null s gives a null length, which is not in 1..50, so the button disables.
                // Three spaces give length 3 and enable it, which is why the click handler checks
                // the trimmed text again.
                findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).isEnabled = s?.length in 1..50
            }
        }
        findViewById<EditText>(R.id.inputNickName).addTextChangedListener(textWatcher)

        findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).onClick {
            // Input such as "   " passes the length check but trims to empty, so the error toast
            // shows and no dialog opens.
            if (findViewById<EditText>(R.id.inputNickName).text.toString().trim().isEmpty()) {
                showToast(getString(R.string.my_alipay_name_error))
                return@onClick
            }

            showDefaultDialog(
                getString(R.string.my_alipay_name_alert_title),
                getString(R.string.my_alipay_name_alert_message)
            ) {
                showLoadingTipDialog()
                // The untrimmed text is sent, so leading or trailing spaces reach addAliPayName,
                // and viewModel!! throws if the view model is null.
                viewModel!!.addAliPayName(findViewById<EditText>(R.id.inputNickName).text.toString())
            }
        }
    }
}
