package com.lorvitix.cn.ui.photo.edit

import android.view.View

/**
 * Tapping a thumbnail makes that photo the one being edited and shows it in the main image.
 */
internal class PhotoEditItemClickListener(private val index: Int, private val activity: PhotoEditActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        // 切换当前编辑的照片
        activity.currentImageIndex = index
        activity.setOptionImage(v.id)
    }
}
