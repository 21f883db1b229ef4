/*
 * Handles child-view clicks in the mileage badge list. A tap on the check image either asks the
 * hosting MileageActivity's view model to switch to that badge or opens MileageBadgeActivity. A
 * tap on confirmBadgeReceiveBtn always opens MileageBadgeActivity, with the item id under the
 * "mileageId" extra.
 */
package com.lorvitix.cn.ui.mine.sa_integral.mileage

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.putExtras

class MileageBadgeItemClickListener(
    private val badgeAdapter: MileageBadgeAdapter,
    private val activity: MileageActivity
) : OnItemChildClickListener {
    /**
     * The item is read from badgeAdapter.data at position, not from the baseAdapter argument, so
     * position must be a valid index into that list.
     */
    override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.badgeCheckImg -> {
                // A received badge that is not in use gets switched to; otherwise open the badge details
                if (badgeAdapter.data[position].ifReceive && !badgeAdapter.data[position].used) {
                    // The safe call means a null viewModel makes the tap do nothing, and no
                    // details screen opens in that branch.
                    activity.viewModel?.requestChangeMileageBadge(badgeAdapter.data[position].id)
                } else {
                    activity.startActivity(
                        Intent(activity, MileageBadgeActivity::class.java)
                            .putExtras("mileageId" to badgeAdapter.data[position].id)
                    )
                }
            }
            R.id.confirmBadgeReceiveBtn -> {
                activity.startActivity(
                    Intent(activity, MileageBadgeActivity::class.java)
                        .putExtras("mileageId" to badgeAdapter.data[position].id)
                )
            }
        }
    }
}
