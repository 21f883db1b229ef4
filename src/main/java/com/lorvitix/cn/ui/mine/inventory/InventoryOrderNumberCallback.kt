/*
 * Dialog view callback that wires the submit button to send the entered order number for one
 * inventory row.
 */
package com.lorvitix.cn.ui.mine.inventory

import android.view.View
import android.widget.EditText
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.lorvitix.cn.R

/**
 * 填写订单号弹窗: submits the entered order number for the inventory row at position, then closes.
 */
class InventoryOrderNumberCallback(
    private val listener: MyInventoryItemChildClickListener,
    private val position: Int
) : (QMUIDialog, View) -> Unit {
    override fun invoke(dialog: QMUIDialog, view: View) {
        // The handler is attached each time the dialog view is set up; nothing is sent until the
        // button is clicked.
        view.findViewById<View>(R.id.submitOrderNumberBtn).onClick {
            val orderId = view.findViewById<EditText>(R.id.orderNumberInput).text.toString().trim()
            // The row id is read from the adapter data at click time using the position captured
            // at construction, so the position must still be valid then.
            listener.activity.viewModel?.requestSubmitOrderNumber(orderId, listener.listAdapter.data[position].id.toString())
            dialog.dismiss()
        }
    }
}
