/*
 * A QMUI bottom-sheet builder that uses a view supplied by the caller as the sheet's content. When
 * the sheet builds its content, block receives the sheet and that view before the view is
 * returned. By default, block does nothing.
 */
package com.lorvitix.cn.ui.dialog

import android.content.Context
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBaseBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout

/**
 * 自定义底部弹窗：加载自定View
 * */
class CustomQMUIBottomSheet(context: Context,val view: View,val block:(bottomSheet: QMUIBottomSheet,view:View)->Unit = { bottomSheet, view ->}): QMUIBottomSheetBaseBuilder<CustomQMUIBottomSheet>(context) {

    override fun onCreateContentView(
        bottomSheet: QMUIBottomSheet,
        rootLayout: QMUIBottomSheetRootLayout,
        context: Context
    ): View {
        block(bottomSheet, view)
        return view
    }
}
