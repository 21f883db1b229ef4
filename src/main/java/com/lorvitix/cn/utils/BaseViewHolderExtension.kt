/*
 * Adds chainable extensions to BaseViewHolder. Each one looks up a child view by id, then either
 * sets its selected state or hands an image source to the project's loadImage extension. Each
 * returns the same holder so calls can be chained.
 */
package com.lorvitix.cn.utils

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.utils.extension.loadImage

fun BaseViewHolder.setSelect(@IdRes viewId: Int, isSelected: Boolean): BaseViewHolder {
    getView<View>(viewId).isSelected = isSelected
    return this
}

/**
 * @param viewId : viewResourceId
 * @param path : img内容
 * @param placeholder : 加载占位图
 * @param error : 错误占位图
 * @param transform : 圆角处理
 */
fun BaseViewHolder.setImage(
    @IdRes viewId: Int,
    path: String?,
    @DrawableRes placeholder: Int? = null,
    @DrawableRes error: Int = 0,
    transform: BitmapTransformation? = null
): BaseViewHolder {
    val imageView = getView<ImageView>(viewId)
    // A null path is turned into an empty string before loading. The placeholder, error and
    // transform values pass through unchanged, and error defaults to 0.
    imageView.loadImage(url = path ?: "", placeholder = placeholder, error = error, transformation = transform)
    return this
}

fun BaseViewHolder.setImageWithUri(@IdRes viewId: Int, uri: Uri?, @DrawableRes placeholder: Int? = null): BaseViewHolder {
    val imageView = getView<ImageView>(viewId)
    // Only uri and placeholder are passed, so the error image and transformation are left to
    // loadImage's own defaults.
    imageView.loadImage(uri = uri, placeholder = placeholder)
    return this
}
