/*
 * Builds a standard QMUI alert dialog from an optional title, an optional text body, and optional
 * cancel and confirm buttons, all driven only by constructor arguments. The base builder calls the
 * overridden hooks while it creates the dialog. Each hook checks its own argument for null and
 * either returns null or hides views. The dialog spans the parent's width and wraps its height, on
 * a rounded white background. The title row never shows a close button, and a
 * SpannableStringBuilder body is made link-clickable.
 */
package com.lorvitix.cn.ui.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.setBottomMargin
import com.lorvitix.cn.utils.extension.setTopMargin

/**
 * title and content take a CharSequence so that styled or clickable spans can be passed. A null
 * title or content drops that part, and a null button text hides that button.
 */
class DefaultDialogBuilder(
    val context: Context,
    val title: CharSequence? = "提示", val content: CharSequence? = null,
    val cancelText: String? = "取消", val confirmText: String? = "确定",
    val cancelBlock: () -> Unit = {},
    val confirmBlock: () -> Unit = {}
) : QMUIDialogBuilder<DefaultDialogBuilder>(context) {

    override fun onCreateDialogLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(matchParent, wrapContent)
    }

    override fun onCreateDialogView(context: Context): QMUIDialogView = QMUIDialogView(context).apply {
        setRadius(getDimen(R.dimen.dp_12).toInt())
        setBackgroundColor(getColorForId(R.color.white))
    }

    // This override is empty and does not call super, so the base class's skin styling is not
    // applied and the colour and radius from onCreateDialogView remain.
    override fun skinConfigDialogView(dialogView: QMUIDialogView?) {
    }

    override fun onCreateTitle(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View? {
        var view: View? = null
        title?.let { txt ->
            view = View.inflate(context, R.layout.dialog_default_title_layout, null)
            view?.findViewById<TextView>(R.id.dialogDefaultTitle)?.apply {
                if (txt is SpannableStringBuilder) {
                    setText(txt)
                } else {
                    text = txt
                }
            }
            view?.findViewById<ImageView>(R.id.closeBtn)?.visibility = View.GONE
            // When there is no body, the title gets dp_34 margins above and below, so a title-only
            // dialog keeps vertical space around its text.
            content ?: run {
                view?.findViewById<TextView>(R.id.dialogDefaultTitle)?.apply {
                    setTopMargin(getDimen(R.dimen.dp_34).toInt())
                    setBottomMargin(getDimen(R.dimen.dp_34).toInt())
                }
            }
        }
        return view
    }

    override fun onCreateContentLayoutParams(context: Context): ConstraintLayout.LayoutParams =
        ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentHor()
        }

    override fun onCreateContent(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View? {
        var view: View? = null
        content?.let {
            view = View.inflate(context, R.layout.dialog_default_content_layout, null)
            view?.findViewById<TextView>(R.id.dialog_default_content)?.apply {
                if (content is SpannableStringBuilder) {
                    // LinkMovementMethod lets ClickableSpans in the text receive taps, and the
                    // transparent highlight stops a tapped span from being painted with a
                    // selection colour. Only a SpannableStringBuilder gets this; other
                    // CharSequence types are set as they are.
                    movementMethod = LinkMovementMethod.getInstance()
                    setHighlightColor(getColorForId(android.R.color.transparent));
                }
                text = content
            }
        }
        return view
    }

    override fun onCreateOperatorLayout(dialog: QMUIDialog, parent: QMUIDialogView, context: Context): View? {
        // The row is always inflated, even when both texts are null. In that case both buttons and
        // the divider are hidden and an empty row is returned.
        val bottomAction = View.inflate(context, R.layout.dialog_bottom_action_layout, null)
        bottomAction.findViewById<Button>(R.id.btn_cancel).apply {
            cancelText?.let {
                text = it
                onClick {
                    // The dialog is dismissed first and the callback runs after; confirm follows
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
