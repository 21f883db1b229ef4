/*
 * Observer that shows a confirm dialog when an integral-near-grade event arrives and opens
 * IntegralActivity when the user confirms.
 */
package com.lorvitix.cn.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.utils.extension.putExtras

/**
 * 积分接近档位时弹窗提示，确定后打开积分页
 */
class PopIntegralDialogObserver(private val activity: Activity) : Observer<PopIntegralBean> {
    override fun onChanged(bean: PopIntegralBean) {
        // The format string receives gradeScore first and differenceIntegral second, so the string
        // resource must take its placeholders in that order.
        activity.showDefaultDialog(
            content = activity.getString(R.string.pop_integral_near_grade_tip, bean.gradeScore, bean.differenceIntegral),
            confirm = activity.getString(R.string.pop_integral_go_look)
        ) {
            // Runs only from the confirm action, which starts a new IntegralActivity.
            activity.startActivity(Intent(activity, IntegralActivity::class.java).putExtras())
        }
    }
}
