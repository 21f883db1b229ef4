/*
 * Shows the account currently bound to the user and offers to change it. The account text is read
 * from UserInfo.userInfo in onResume, not initView. So after the user confirms the dialog, binds
 * again in BindZhifubaoActivity and comes back, the label is refreshed. The title bar is shown
 * with a fixed centre title.
 */
package com.lorvitix.cn.ui.mine.setting

import android.content.Intent
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.log.XLog

/**
 * 已绑定支付宝账号
 */
class AlreadyBindZhifubaoActivity : BaseActivity<BaseViewModel>(R.layout.activity_already_bind_zhifubao) {


    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).apply {
            text = getString(R.string.my_bind_zhifubao)
        }
    }

    override fun initView() {

        findViewById<QMUIRoundButton>(R.id.liftBindAccountAction).onClick {
            // isCancelable is false for this dialog; the bind screen opens only from confirmBlock,
            // with no extras attached.
            showDefaultDialog(
                title = getString(R.string.my_change_bind_account),
                content = getString(R.string.my_change_bind_account_tip),
                isCancelable = false,
                confirmBlock = {
                    startActivity(Intent(this, BindZhifubaoActivity::class.java).putExtras(

                    ))
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Requires UserInfo.userInfo to be set; the !! throws a NullPointerException if no user is
        // loaded.
        XLog.d(UserInfo.userInfo!!.aliPayAccount)
        findViewById<TextView>(R.id.bindAccountText).text = getStringTemplate(
            R.string.my_account_template,
            UserInfo.userInfo!!.aliPayAccount
        )

    }
}
