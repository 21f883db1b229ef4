package com.lorvitix.cn.ui.photo.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getDimen

/**
 * One item per filter name: a small preview of the picture (from [uri] or [bitmap]) through the
 * lookup table at the same index of [filterList], and the name. The chosen item has a border;
 * the "choose" payload refreshes only that border.
 */
class FilterImageAdapter(
    private val uri: Uri? = null,
    private val bitmap: Bitmap? = null,
    private val filterList: List<Int>
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.filter_image_item_layout) {

    // 当前选中的滤镜，默认第一个
    var chooseIndex = 0

    // 预览小图，只解码一次
    private val thumbnail: Bitmap? by lazy {
        bitmap?.let { ImageUtils.scale(it, THUMB_SIZE, THUMB_SIZE * it.height / it.width) }
            ?: uri?.let { context.contentResolver.openInputStream(it)?.use { input -> ImageUtils.getBitmap(input, THUMB_SIZE, THUMB_SIZE) } }
    }

    // 每个滤镜的预览图，按下标缓存
    private val previews = HashMap<Int, Bitmap?>()

    override fun convert(holder: BaseViewHolder, item: String) {
        val position = holder.adapterPosition
        holder.setText(R.id.filterName, item)
        holder.setImageBitmap(R.id.filterImage, previews.getOrPut(position) { thumbnail?.let { applyLookup(it, filterList[position]) } })
        convert(holder, item, listOf("choose"))
    }

    override fun convert(holder: BaseViewHolder, item: String, payloads: List<Any>) {
        if ("choose" in payloads) {
            val chosen = holder.adapterPosition == chooseIndex
            holder.getView<QMUIRadiusImageView>(R.id.filterImage).borderWidth = if (chosen) getDimen(R.dimen.dp_1).toInt() else 0
        }
    }

    /**
     * The CPU form of GPUImageLookupFilter: a 512x512 table of 8x8 tiles of 64x64; blue picks the
     * tile, red the column and green the row.
     */
    private fun applyLookup(source: Bitmap, lutRes: Int): Bitmap {
        val lut = BitmapFactory.decodeResource(context.resources, lutRes)
        val table = IntArray(LUT_SIZE * LUT_SIZE).also { lut.getPixels(it, 0, LUT_SIZE, 0, 0, LUT_SIZE, LUT_SIZE) }
        val pixels = IntArray(source.width * source.height)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        for (i in pixels.indices) {
            val c = pixels[i]
            val r = (c shr 16 and 0xFF) / 4
            val g = (c shr 8 and 0xFF) / 4
            val b = (c and 0xFF) / 4
            pixels[i] = (c and -0x1000000) or (table[(b / 8 * 64 + g) * LUT_SIZE + b % 8 * 64 + r] and 0xFFFFFF)
        }
        return Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    }

    private companion object {
        const val THUMB_SIZE = 200
        const val LUT_SIZE = 512
    }
}
