/*
 * Edits the user's nickname: the field is prefilled from the cached user info, the confirm button
 * tracks the text length, and a tap sends the text through the view model, closing the screen in
 * its callback.
 */
package com.lorvitix.cn.ui.mine.setting

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo

class SetNickNameActivity : BaseActivity<ModifyUserInfoViewModel>(
    R.layout.activity_set_nick_name,
    ModifyUserInfoViewModel::class.java
) {
    override fun initTitleBarLayout(isVisible: Boolean) {
        // Ignores isVisible, so the bar always shows.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.my_nick_name)
    }

    override fun initObservable() {

    }

    override fun initView() {
        findViewById<EditText>(R.id.inputNickName).setText(UserInfo.userInfo?.nickName)
        // The prefill above runs before the watcher is attached, so its length is never checked
        // and the button starts enabled.
        findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).isEnabled = true
        findViewById<EditText>(R.id.inputNickName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The range is inclusive, 2 to 10; a null Editable gives a null length, which
                // falls outside it.
                findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).isEnabled = s?.length in 2..10
            }
        })
        findViewById<QMUIRoundButton>(R.id.confirmModifyNickNameAction).onClick {
            viewModel!!.modifyUserInfo(
                nickName = findViewById<EditText>(R.id.inputNickName).text.toString(),
            ) {
                // Runs only when the view model invokes this callback.
                finish()
            }
        }
    }
}
