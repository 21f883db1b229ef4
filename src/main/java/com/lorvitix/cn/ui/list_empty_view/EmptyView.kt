/*
 * Builds a centred vertical layout for an empty RecyclerView, holding an optional image above a
 * tip text. It is offered both as a RecyclerView extension and as a plain function taking the
 * list.
 */
package com.lorvitix.cn.ui.list_empty_view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen

/**
 * 列表为空时显示的视图：可选的图片加提示文字，居中
 * @param tip 提示文字
 * @param showImg 是否显示图片
 * @param imgRes 图片资源
 */
fun RecyclerView.emptyView(tip: String, showImg: Boolean = false, imgRes: Int = 0): View =
    LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        // Fills the parent so that the centred content sits in the middle of the list area.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The image is added only when showImg is true; with the default imgRes of 0, the flag
        // should stay false.
        if (showImg) addView(ImageView(context).apply { setImageResource(imgRes) })
        addView(TextView(context).apply {
            text = tip
            setTextColor(getColorForId(R.color.color_80779B))
            // Top padding of dp_12 separates the text from the image; it is applied even when no
            // image is shown.
            setPadding(0, getDimen(R.dimen.dp_12).toInt(), 0, 0)
        })
    }

/**
 * 同上，列表作为参数
 */
@JvmName("emptyViewFor")
fun emptyView(rv: RecyclerView, tip: String, showImg: Boolean = false, imgRes: Int = 0): View =
    rv.emptyView(tip, showImg, imgRes)
