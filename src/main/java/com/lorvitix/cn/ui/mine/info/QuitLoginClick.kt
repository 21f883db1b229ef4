package com.lorvitix.cn.ui.mine.info

import android.view.View

/**
 * 退出登录: logs out on the server, then closes the info screen (TabMainActivity reacts to LOG_OUT).
 */
internal fun quitLoginClick(activity: MyInfoActivity): (View) -> Unit = {
    activity.viewModel?.logout {
        activity.finish()
    }
}
