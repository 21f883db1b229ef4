/*
 * Extension functions that build and show dialogs from an Activity: confirm/cancel dialogs and
 * custom-layout dialogs go through builder classes, brief tips close themselves after a delay, and
 * a bottom sheet wraps a caller-supplied view. One loading dialog is shared through a file-level
 * reference. showLoadingTipDialog creates it lazily and reuses it; hideLoadingTipDialog or the
 * dialog's own dismissal clears it. The bottom sheet can be locked open against pull-down, and it
 * closes from a closeBtn view when the layout has one.
 */
package com.lorvitix.cn.ui.dialog

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.rxLifeScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.screenHeight
import com.lorvitix.cn.utils.log.XLog

/**
 * Holds at most one loading dialog for the whole process, bound to the activity it was first built
 * with until it is dismissed and cleared.
 */
private var loading: QMUITipDialog? = null

/**
 * Activity : dialog所在页面
 * title：标题
 * content： 内容
 * confirm:确认按钮文字
 * isCancelable： 是否可点击外部关闭
 * confirmBlock ： 点击确定按钮
 * */
fun Activity.showDefaultDialog(
    title: CharSequence = getString(R.string.dialog_default_title),
    content: CharSequence? = null,
    cancel: String? = getString(R.string.dialog_cancel_action),
    confirm: String? = getString(R.string.dialog_confirm_action),
    isCancelable: Boolean = true,
    confirmBlock: () -> Unit
) {
    DefaultDialogBuilder(
        context = this,
        title = title,
        content = content,
        cancelText = cancel,
        confirmText = confirm,
        confirmBlock = confirmBlock,
    )
        .setCanceledOnTouchOutside(isCancelable)
        .create()
        .show()
}

/**
 * Activity : dialog所在页面
 * title：标题
 * content： 内容
 * confirm:确认按钮文字
 * isCancelable： 是否可点击外部关闭
 * cancelBlock ： 点击取消按钮
 * confirmBlock ： 点击确定按钮
 * */
fun Activity.showDefaultHaveCancelBlockDialog(
    title: CharSequence = getString(R.string.dialog_default_title),
    content: CharSequence? = null,
    cancel: String? = getString(R.string.dialog_cancel_action),
    confirm: String? = getString(R.string.dialog_confirm_action),
    isCancelable: Boolean = true,
    cancelBlock: () -> Unit,
    confirmBlock: () -> Unit
) {
    DefaultDialogBuilder(
        context = this,
        title = title,
        content = content,
        cancelText = cancel,
        confirmText = confirm,
        cancelBlock = cancelBlock,
        confirmBlock = confirmBlock
    )
        .setCanceledOnTouchOutside(isCancelable)
        .create()
        .show()
}

/**宽度适应
 * Activity : dialog所在页面
 *  width: 宽度
 *  height ： 高度
 * title：标题
 * layout： 布局Res
 * cancel ： 取消按钮
 * confirm:确认按钮
 * initContentBlock ：内容回调
 * isShowTitleCloseBtn ： 是否显示标题关闭按钮
 * confirmBlock ： 点击确定按钮
 * */
fun Activity.showCustomLayoutDialog(
    width: Int = wrapContent,
    height: Int = wrapContent,
    title: String = getString(R.string.dialog_default_title),
    layout: Int,
    isShowTitleCloseBtn: Boolean = true,
    cancel: String? = null,
    confirm: String? = null,
    confirmBlock: () -> Unit = {},
    initContentBlock: (QMUIDialog, View) -> Unit = { _, _ -> }
) {
    // Outside touches never close this dialog, since it is hard-coded to false here and the caller
    // has no parameter to change it.
    CustomViewDialogBuilder(
        context = this,
        title = title,
        contentLayout = layout,
        initContentLayoutBlock = initContentBlock,
        cancelText = cancel,
        confirmText = confirm,
        confirmBlock = confirmBlock
    )
        .setWidthAndHeight(width, height)
        .setIsShowCloseBtn(isShowTitleCloseBtn)
        .setCanceledOnTouchOutside(false)
        .create()
        .show()
}

/**
 * 简易提示框
 */
fun AppCompatActivity.showTipDialog(
    layout: Int,
    duration: Int = 1500
) {
    val dialog = CustomTipDialogBuilder(this).setContent(layout).create()
    dialog.show()
    // With a duration of 0 or less, no timer starts and the tip stays until something else
    // dismisses it; the default of 1500 waits 1.5 seconds.
    if (duration > 0) {
        // The delay runs in the activity's rxLifeScope, not a global scope.
        rxLifeScope.launch {
            kotlinx.coroutines.delay(duration.toLong())
            dialog.dismiss()
        }
    }
}

/**
 * 加载框
 * */
fun Activity.showLoadingTipDialog(
    defaultTip: String = getString(R.string.dialog_loading_tip),
    isCancelable: Boolean = true
) {
    // The tip text and cancelable flag apply only when the dialog is built, so later calls reuse
    // the existing dialog with its first settings.
    if (loading == null) {
        loading = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(defaultTip)
            .create(isCancelable)
            .apply {
                // Clearing the reference here covers every way of closing, including back press
                // and outside touch, so the next call builds a fresh dialog for the calling
                // activity. The listener runs later, so it clears only its own dialog, not one
                // shown since.
                setOnDismissListener { if (loading === it) loading = null }
            }
    }
    // The isShowing check lets repeated calls, for example from overlapping requests, show the
    // dialog once instead of stacking show calls.
    if (!loading!!.isShowing) loading!!.show()
}

fun hideLoadingTipDialog() {
    // Clearing the reference right after dismiss means the next show call builds a new dialog. The
    // listener's identity check then finds nothing of its own to clear.
    if (loading != null) loading!!.dismiss()
    loading = null
}

/**
 * 底部弹窗
 * @param cancelPullDownGesture 是否取消滑动手势
 * */
fun FragmentActivity.showBottomSheet(
    view: View,
    cancelPullDownGesture: Boolean = false,
    action: ((BottomSheetDialog, View) -> Unit)? = null
): BottomSheetDialog {
    val bottomSheet = BottomSheetDialog(this)
    // Any drag is snapped back to STATE_EXPANDED, so the user cannot swipe the sheet down to close
    // it.
    val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> {
                    bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }

        override fun onSlide(sheetView: View, slideOffset: Float) {
        }
    }
    // A peek height equal to the screen height makes the sheet open fully instead of half-way.
    bottomSheet.behavior.peekHeight = screenHeight
    if (cancelPullDownGesture)
        bottomSheet.behavior.addBottomSheetCallback(callback)
    bottomSheet.setContentView(view)
    // The action runs after the content view is set and before show, so the caller can bind views
    // or adjust the dialog first.
    action?.invoke(bottomSheet, view)
    // The callback is removed on every dismissal so the behavior does not keep it past this sheet.
    bottomSheet.setOnDismissListener {
        if (cancelPullDownGesture) bottomSheet.behavior.removeBottomSheetCallback(callback)
    }
    try {
        // When the layout has no closeBtn, findViewById returns null. Assigning that to the
        // non-null View type throws, and the catch below logs it, so such layouts still show.
        val closeBtn: View = view.findViewById(R.id.closeBtn)
        closeBtn.onClick {
            bottomSheet.dismiss()
            if (cancelPullDownGesture)
                bottomSheet.behavior.removeBottomSheetCallback(callback)
        }
    } catch (e: Exception) {
        XLog.e("未找到closeBtn ${e.message}")
    }

    bottomSheet.show()
    // The dialog is returned so the caller can dismiss it later.
    return bottomSheet
}
