/*
 * Opens the order-number input dialog when a registered child view of a list row is tapped, and
 * hands the row position on to InventoryOrderNumberCallback.
 */
package com.lorvitix.cn.ui.mine.inventory

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showCustomLayoutDialog
import com.lorvitix.cn.utils.extension.getDimen

class MyInventoryItemChildClickListener(
    val listAdapter: MyInventoryListAdapter,
    val activity: MyInventoryActivity
) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The dialog width is a fixed dp_327 dimension.
        val dialogWidth = getDimen(R.dimen.dp_327).toInt()

        val title = activity.getString(R.string.inventory_order_number)

        activity.showCustomLayoutDialog(
            dialogWidth,
            title = title,
            layout = R.layout.dialog_inventory_input_order_number,
            initContentBlock = InventoryOrderNumberCallback(this, position)
        )
    }
}
