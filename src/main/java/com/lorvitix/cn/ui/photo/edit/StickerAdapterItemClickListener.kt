/*
 * Handles taps in the sticker list. It turns the tapped resource into a bitmap and adds it as a
 * Sticker to the activity's sticker layer. At most three stickers are allowed, and further taps
 * only show a toast.
 */
package com.lorvitix.cn.ui.photo.edit

import android.view.View

import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.R
import com.lorvitix.cn.custom_view.stick_view.Sticker
import com.lorvitix.cn.custom_view.stick_view.StickerManager
import com.lorvitix.cn.utils.extension.showToast

import kotlinx.android.synthetic.main.activity_sticker.*

internal class StickerAdapterItemClickListener(private val activity: StickerActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Adding is allowed up to a count of 2, so a third sticker is the last one.
        if (StickerManager.instance.stickerList.size < 3) {
            val bitmap = ImageUtils.getBitmap(activity.stickerImageList[position])
            val sticker = Sticker(bitmap)
            activity.stickerLayout.addSticker(sticker)
        } else {
            activity.getString(R.string.toast_most_add_three_sticker).showToast()
        }
    }
}
