/*
 * A Matisse filter that rejects images larger than maxSize bytes, with a message in whole MB. For
 * example, maxSize 6291456 reads as 6MB, and an image of exactly maxSize passes.
 */
package com.lorvitix.cn.utils.matisse

import android.content.Context
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/**
 * 图片选择的大小限制
 * @param maxSize 最大字节数，例如 6 * 1024 * 1024 为 6MB
 */
class MatisseSizeFilter(private val maxSize: Int) : Filter() {

    override fun constraintTypes(): Set<MimeType> = MimeType.ofImage()

    override fun filter(context: Context, item: Item): IncapableCause? =
        if (item.size > maxSize) IncapableCause("图片不能超过${maxSize / 1024 / 1024}MB") else null
}
