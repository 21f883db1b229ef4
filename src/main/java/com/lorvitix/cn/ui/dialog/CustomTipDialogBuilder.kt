/*
 * A chainable builder for a QMUITipDialog whose whole content is one layout resource, chosen with
 * setContent and inflated in create.
 */
package com.lorvitix.cn.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * 自定义Dialog
 * */
class CustomTipDialogBuilder(val mContext: Context){

    private var mContentLayoutId = 0

    fun setContent(@LayoutRes layoutId: Int): CustomTipDialogBuilder {
        mContentLayoutId = layoutId
        return this
    }

    fun create(): QMUITipDialog {
        val dialog = QMUITipDialog(mContext)
        // The layout is inflated with the dialog's context so the dialog's theme applies.
        // setContent must be called first, because the id starts at 0, which names no resource.
        val contentView: View = LayoutInflater.from(dialog.context).inflate(mContentLayoutId, null, false)
        dialog.setContentView(contentView)
        return dialog
    }
}
