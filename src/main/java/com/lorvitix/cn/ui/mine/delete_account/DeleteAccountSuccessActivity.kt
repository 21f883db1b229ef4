/*
 * Shows the deletion success screen with the title bar forced visible and the same title as the
 * deletion screen; it builds no views or observers and makes no calls on its
 * DeleteAccountViewModel.
 */
package com.lorvitix.cn.ui.mine.delete_account

import android.widget.TextView

import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity

class DeleteAccountSuccessActivity : BaseActivity<DeleteAccountViewModel>(
    R.layout.activity_delete_account_success,
    DeleteAccountViewModel::class.java
) {

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        findViewById<TextView>(R.id.centerTitle).text = getString(R.string.delete_account_title)
    }

    override fun initView() {}

    override fun initObservable() {}
}
