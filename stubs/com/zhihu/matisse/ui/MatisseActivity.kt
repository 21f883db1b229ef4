// Stand-in for Matisse's picker screen: a grid of the device's images to tick, built in code.
package com.zhihu.matisse.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.SelectionCreator
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/**
 * A tap on a cell ticks or unticks it here, and there is one grid with no album list; Matisse's
 * picker lists albums and opens a preview on a tap.
 */
class MatisseActivity : Activity() {
    private val spec = SelectionCreator.current!!
    private val chosen = mutableListOf<Item>()
    private lateinit var sure: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        if (spec.themeId != 0) setTheme(spec.themeId)
        super.onCreate(savedInstanceState)
        requestedOrientation = spec.orientation
        val items = queryImages()
        val cellSize = resources.displayMetrics.widthPixels / spec.spanCount
        val close = ImageView(this).apply { setImageDrawable(spec.closeImage); setOnClickListener { finish() } }
        val title = TextView(this).apply { text = "图片"; gravity = Gravity.CENTER; setTextColor(spec.titleColor) }
        sure = Button(this).apply { setTextColor(spec.sureColor); setOnClickListener { returnChosen() } }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(close)
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(sure)
        }
        val adapter = object : BaseAdapter() {
            override fun getCount() = items.size
            override fun getItem(position: Int) = items[position]
            override fun getItemId(position: Int) = items[position].id
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val cell = convertView as FrameLayout? ?: FrameLayout(this@MatisseActivity).apply {
                    layoutParams = AbsListView.LayoutParams(cellSize, cellSize)
                    addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                    addView(TextView(context).apply { setBackgroundColor(spec.sureColor); setTextColor(Color.WHITE) },
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END))
                }
                spec.engine?.loadThumbnail(this@MatisseActivity, (cellSize * spec.thumbnailScale).toInt(),
                    items[position].contentUri, cell.getChildAt(0) as ImageView)
                // 选中的图片显示序号（countable）或勾
                val index = chosen.indexOf(items[position])
                (cell.getChildAt(1) as TextView).text = if (index < 0) "" else if (spec.countable) "${index + 1}" else "✓"
                return cell
            }
        }
        val grid = GridView(this).apply {
            numColumns = spec.spanCount
            this.adapter = adapter
            setOnItemClickListener { _, _, position, _ -> toggle(items[position]); adapter.notifyDataSetChanged() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        updateSure()
    }

    /** The device's images of the chosen types, newest first. */
    private fun queryImages(): List<Item> {
        val items = mutableListOf<Item>()
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE)
        // This stub sorts by date added, where Matisse's loader sorts by date taken.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
            "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { c ->
            while (c.moveToNext()) items += Item(c.getLong(0), c.getString(1) ?: "", c.getLong(2))
        }
        return items.filter { item -> spec.mimeTypes.any { it.mimeTypeName == item.mimeType } }
    }

    /** Unticks a chosen image, or ticks it when the limit and every filter allow. */
    private fun toggle(item: Item) {
        if (!chosen.remove(item)) {
            val cause = if (chosen.size >= spec.maxSelectable) IncapableCause("最多只能选择${spec.maxSelectable}张图片")
            else spec.filters.firstNotNullOfOrNull { filter ->
                if (filter.constraintTypes().any { it.mimeTypeName == item.mimeType }) filter.filter(this, item) else null
            }
            if (cause != null) Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show() else chosen += item
        }
        updateSure()
    }

    private fun updateSure() {
        sure.text = "确定(${chosen.size}/${spec.maxSelectable})"
        sure.isEnabled = chosen.isNotEmpty()
    }

    private fun returnChosen() {
        // This stub returns only the Uris, where Matisse's picker also returns the file paths that
        // obtainPathResult reads.
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, ArrayList(chosen.map { it.contentUri })))
        finish()
    }
}
