/*
 * Handles taps on a photo's delete button: after the user confirms, the photo leaves the adapter,
 * and the add slot, button state and URL list are brought back in line.
 */
package com.lorvitix.cn.ui.photo.mood

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showDefaultDialog

/**
 * 删除照片
 * */
internal class PostMoodItemChildClickListener(
    private val photoAdapter: ChoosePhotoAdapter,
    private val activity: PostMoodActivity
) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        activity.showDefaultDialog(activity.getString(R.string.delete_this_photo)) {
            photoAdapter.remove(position)
            // isDelete true stops setPhotoList from merging the list again; it only restores the
            // slot and button state.
            activity.setPhotoList(photoAdapter.data, true)

            // urlList can be shorter than the adapter, e.g. before any upload, so the index is
            // checked first.
            if (activity.urlList.size > position)
                activity.urlList.removeAt(position)

        }
    }
}
