/*
 * Two-tab message screen whose tab layout hosts the system and comment fragments. initObservable
 * listens for the unread count and shows or hides a badge on tab 0, and initView builds the tabs
 * and then requests the count.
 */
package com.lorvitix.cn.ui.mine.message

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.message.NotReadMessageNumberBean
import com.lorvitix.cn.ui.mine.message.comment.CommentMessageFragment
import com.lorvitix.cn.ui.mine.message.system.SystemMessageFragment
import kotlinx.android.synthetic.main.activity_my_message.*

/**
 * 我的消息: 系统消息 and 评论 tabs; the unread count shows on the system tab.
 */
class MyMessageActivity : BaseActivity<MyMessageViewModel>(R.layout.activity_my_message, MyMessageViewModel::class.java) {

    // Passes true so that the title bar is shown on this screen whatever the caller passes.
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_message_title)
    }

    override fun initObservable() {
        viewModel?.run {
            // Observes the same LiveData that SystemMessageFragment causes to refresh, so the
            // badge follows every new count.
            getMutableLiveData<NotReadMessageNumberBean>(requestNotReadMessageNumberKey).observe(this@MyMessageActivity) {
                // 未读数为0时隐藏角标
                if (it.messageTotal == 0) messageTabLayout.hideMsg(0) else messageTabLayout.showMsg(0, it.messageTotal)
            }
        }
    }

    override fun initView() {
        // The title order matches the fragment order, so index 0 is the system tab that carries
        // the badge.
        messageTabLayout.setViewPager(
            messageViewPager,
            arrayOf(getString(R.string.message_system_tab), getString(R.string.message_comment_tab)),
            this,
            arrayListOf<Fragment>(SystemMessageFragment.newInstance(), CommentMessageFragment.newInstance())
        )
        // Requested after the tabs are built, so the observer always has tab 0 ready to update.
        viewModel?.requestNotReadMessageNumber()
    }
}
