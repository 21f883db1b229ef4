/*
 * Builds a QMUI dialog whose body is inflated from a layout resource the caller supplies. The body
 * sits under an optional title row with a close button and above an optional cancel/confirm button
 * row. The constructor fixes the texts and callbacks. setWidthAndHeight and setIsShowCloseBtn
 * store their values in private fields that the overridden hooks read when the base builder
 * creates the dialog, so they must be called before the dialog is created. Both the dialog frame
 * and the content view get the same width and height.
 */
package com.lorvitix.cn.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialogRootLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen

/**
 * A null title drops the title row, and a null cancelText or confirmText hides that button.
 * initContentLayoutBlock receives the dialog and the freshly inflated content view, so it can bind
 * data or wire clicks.
 */
class CustomViewDialogBuilder(
    val context: Context,
    val title: String? = "提示",
    val contentLayout: Int,
    val initContentLayoutBlock: (QMUIDialog, View) -> Unit,
    val cancelText: String? = "取消",
    val confirmText: String? = "确定",
    val cancelBlock: () -> Unit = {},
    val confirmBlock: () -> Unit = {}
) : QMUIDialogBuilder<CustomViewDialogBuilder>(context) {
    // Used by both onCreateDialogLayoutParams and onCreateContentLayoutParams. The default
    // wrapContent sizes the dialog to its content.
    private var contentWidth: Int = wrapContent
    private var contentHeight: Int = wrapContent
    // Read only in onCreateTitle, so it has no effect when title is null and no title row is
    // built.
    private var isShowCloseBtn = true

    fun setWidthAndHeight(width: Int, height: Int): CustomViewDialogBuilder {
        this.apply {
            contentWidth = width
            contentHeight = height
        }
        return this
    }

    fun setIsShowCloseBtn(isShowCloseBtn: Boolean): CustomViewDialogBuilder {
        this.apply {
            this.isShowCloseBtn = isShowCloseBtn
        }
        return this
    }

    override fun onCreateDialogView(context: Context): QMUIDialogView =
        QMUIDialogView(context).apply {
            setBackgroundColor(getColorForId(R.color.color_FFFFFF))
            setRadius(getDimen(R.dimen.dp_12).toInt())
        }

    override fun configRootLayout(rootLayout: QMUIDialogRootLayout) {
        // Sets the root layout's horizontal inset to the dp_24 dimension on each side.
        mRootView?.setInsetHor(getDimen(R.dimen.dp_24).toInt())
    }

    override fun onCreateDialogLayoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(contentWidth, contentHeight)

    override fun onCreateTitle(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View? {
        var view: View? = null
        title?.let {
            view = View.inflate(context, R.layout.dialog_default_title_layout, null)
            view?.findViewById<TextView>(R.id.dialogDefaultTitle)?.text = it
            view?.findViewById<ImageView>(R.id.closeBtn)?.let { close ->
                close.visibility = if (isShowCloseBtn) View.VISIBLE else View.GONE
                // The close button only dismisses the dialog; neither cancelBlock nor confirmBlock
                // runs.
                close.onClick { dialog.dismiss() }
            }
        }
        return view
    }

    override fun onCreateContentLayoutParams(context: Context): ConstraintLayout.LayoutParams =
        ConstraintLayout.LayoutParams(contentWidth, contentHeight).apply {
            startToStart = constraintParentId
            endToEnd = constraintParentId
            // constrainedHeight makes a wrapContent height obey the parent's constraints, so tall
            // content is limited to the available space.
            constrainedHeight = true
        }

    override fun onCreateContent(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View {
        val view = View.inflate(context, contentLayout, null)
        // The view was inflated with no parent and is not yet attached to the dialog when the
        // block runs.
        initContentLayoutBlock.invoke(dialog, view)
        return view
    }

    override fun onCreateOperatorLayout(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View? {
        // With both texts null, no button row is created at all. If only one is null, that button
        // and the divider between the buttons are hidden; for example, cancelText = null leaves
        // only the confirm button.
        if (cancelText == null && confirmText == null) return null
        val bottomAction = View.inflate(context, R.layout.dialog_bottom_action_layout, null)
        bottomAction.findViewById<Button>(R.id.btn_cancel).apply {
            cancelText?.let {
                text = it
                onClick {
                    // The dialog is dismissed before the callback runs; the confirm button keeps
                    // the same order.
                    dialog.dismiss()
                    cancelBlock()
                }
            } ?: run {
                visibility = View.GONE
                bottomAction.findViewById<View>(R.id.dialog_divide_button_line).visibility = View.GONE
            }
        }
        bottomAction.findViewById<Button>(R.id.btn_confirm).apply {
            confirmText?.let {
                text = it
                onClick {
                    dialog.dismiss()
                    confirmBlock()
                }
            } ?: run {
                visibility = View.GONE
                bottomAction.findViewById<View>(R.id.dialog_divide_button_line).visibility = View.GONE
            }
        }
        return bottomAction
    }

}
