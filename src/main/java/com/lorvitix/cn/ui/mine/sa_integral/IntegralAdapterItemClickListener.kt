/*
 * Decides what a tap on a points tier does, reading data and currentIntegral from the listener's
 * own SaIntegralListAdapter and not from the adapter argument. When the user's points reach the
 * tier's score, an applied tier shows a toast and an unapplied one asks for confirmation before
 * opening ApplyPrizeActivity with the tier id. Below the score, that screen opens at once.
 */
package com.lorvitix.cn.ui.mine.sa_integral

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.mine.apply_prize.ApplyPrizeActivity
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.showToast

/**
 * Description: 积分兑换列表监听
 */
internal class IntegralAdapterItemClickListener(
    private val listAdapter: SaIntegralListAdapter, private val activity: IntegralActivity
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A tap on a view that is not selected does nothing.
        if (!view.isSelected) return
        // For example, with currentIntegral 500, a tier with score 300 takes this branch, while a
        // tier with score 800 goes to the else branch.
        if (listAdapter.currentIntegral >= listAdapter.data[position].score) {
            if (listAdapter.data[position].hasApply) {
                activity.getString(R.string.sa_integral_applied_prize).showToast()
            } else {
                // ApplyPrizeActivity starts only from the confirm lambda. Cancelling just closes
                // the dialog.
                activity.showDefaultDialog(
                    activity.getString(R.string.dialog_click_apply_prize_tip),
                    cancel = activity.getString(R.string.dialog_cancel_action),
                    confirm = activity.getString(R.string.dialog_apply_prize)
                ) {
                    activity.startActivity(
                        Intent(activity, ApplyPrizeActivity::class.java).putExtras(
                            Pair("integralGradeId", listAdapter.data[position].id)
                        )
                    )
                }
            }
        } else {
            // Opens the same screen with the tier id but skips the dialog and the applied check.
            activity.startActivity(
                Intent(activity, ApplyPrizeActivity::class.java).putExtras(
                    Pair("integralGradeId", listAdapter.data[position].id)
                )
            )
        }


    }
}
