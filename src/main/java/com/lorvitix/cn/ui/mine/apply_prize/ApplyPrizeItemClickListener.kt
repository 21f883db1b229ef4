/*
 * Handles taps on prize rows. A prize in stock opens the detail screen with its id and the
 * activity's integralGradeId, and any other prize shows a shortage toast. The item is looked up in
 * prizeAdapter's data by position, and the adapter passed into the callback is ignored.
 */
package com.lorvitix.cn.ui.mine.apply_prize

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.mine.apply_prize.detail.ApplyPrizeDetailActivity
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.showToast

internal class ApplyPrizeItemClickListener(private val prizeAdapter: ApplyPrizeAdapter, private val activity: ApplyPrizeActivity): OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Uses the same rule as the adapter's marker, so a row showing the shortage marker gets
        // the toast.
        if (prizeAdapter.data[position].totalInventory > 0) {
            // integralGradeId is read from the activity at tap time, so the value it holds then is
            // the one passed on.
            activity.startActivity(Intent(activity, ApplyPrizeDetailActivity::class.java).putExtras(
                "id" to prizeAdapter.data[position].id,
                "integralGradeId" to activity.integralGradeId))
        } else {
            showToast(activity.getString(R.string.sa_inventory_shortage))
        }
    }
}
