package com.lorvitix.cn.ui.mine.inventory

import androidx.lifecycle.Observer
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_my_inventory.*

/**
 * 订单号提交成功: 提示并刷新当前标签的列表, so the row shows its new state.
 */
class SubmitOrderNumberObserver(private val activity: MyInventoryActivity) : Observer<String> {
    override fun onChanged(value: String) {
        showToast(R.string.inventory_submit_order_number_success)
        // autoRefresh runs the refresh listener, which reloads page 1 of the selected tab.
        activity.refreshInventoryLayout.autoRefresh()
    }
}
