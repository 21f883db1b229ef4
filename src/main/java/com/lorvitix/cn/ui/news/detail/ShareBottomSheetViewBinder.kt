/*
 * Connects five share buttons in a bottom sheet to the news detail activity. Each click asks the
 * activity's view model to share the loaded news data to the matching channel, then closes the
 * sheet. The class is a function type, so it can be passed anywhere a (BottomSheetDialog, View)
 * binder is expected.
 */
package com.lorvitix.cn.ui.news.detail

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.share.ShareAction

internal class ShareBottomSheetViewBinder(private val activity: NewsDetailExcellentCommentActivity) :
    (BottomSheetDialog, View) -> Unit {
    /**
     * The view must contain all five button ids, because each lookup result is used directly.
     */
    override fun invoke(bottomSheetDialog: BottomSheetDialog, view: View) {
        view.findViewById<FrameLayout>(R.id.shareWeixinAction).onClick {
            // If the news data or the view model is still null, nothing is shared.
            activity.newsDetailData?.let {
                activity.haveLoadingViewModel?.shareNewsInfo(it, ShareAction.微信)
            }
            // The sheet is dismissed whether or not sharing ran.
            bottomSheetDialog.dismiss()
        }
        view.findViewById<FrameLayout>(R.id.shareFriendCircleAction).onClick {
            activity.newsDetailData?.let {
                activity.haveLoadingViewModel?.shareNewsInfo(it, ShareAction.朋友圈)
            }
            bottomSheetDialog.dismiss()
        }
        view.findViewById<FrameLayout>(R.id.shareWeiboAction).onClick {
            activity.newsDetailData?.let {
                activity.haveLoadingViewModel?.shareNewsInfo(it, ShareAction.微博)
            }
            bottomSheetDialog.dismiss()
        }
        view.findViewById<FrameLayout>(R.id.shareQqAction).onClick {
            activity.newsDetailData?.let {
                activity.haveLoadingViewModel?.shareNewsInfo(it, ShareAction.QQ)
            }
            bottomSheetDialog.dismiss()
        }
        view.findViewById<FrameLayout>(R.id.shareQqSpaceAction).onClick {
            activity.newsDetailData?.let {
                activity.haveLoadingViewModel?.shareNewsInfo(it, ShareAction.QQ空间)
            }
            bottomSheetDialog.dismiss()
        }
    }
}
