/*
 * Binds each string item to the layout's gestureView image by loading the string as an image URL;
 * the caller supplies the row layout id.
 */
package com.lorvitix.cn.ui.photo.generate_cart

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.loadImage

class PreviewImageAdapter(layoutResId: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<ImageView>(R.id.gestureView).loadImage(url = item)
    }
}
