// Stand-in for Matisse's SelectionCreator: the picker's options, set in a chain, then forResult.
package com.zhihu.matisse

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.ui.MatisseActivity

class SelectionCreator internal constructor(private val matisse: Matisse, internal val mimeTypes: Set<MimeType>) {
    internal var countable = false
    internal var maxSelectable = 1
    internal var spanCount = 3
    internal var sureColor = Color.BLACK
    internal var titleColor = Color.BLACK
    internal var closeImage: Drawable? = null
    internal val filters = mutableListOf<Filter>()
    internal var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * This stub defaults to 1, where Matisse's default is 0.5.
     */
    internal var thumbnailScale = 1f
    internal var themeId = 0
    internal var engine: GlideEngine? = null

    // The stand-in lists images only and offers no camera: these options change nothing.
    fun showSingleMediaType(single: Boolean) = this
    fun capture(enable: Boolean) = this
    fun captureStrategy(strategy: CaptureStrategy) = this
    fun bottomPhotoColor(color: Int, text: String) = this

    fun countable(countable: Boolean) = apply { this.countable = countable }
    /**
     * This stub keeps any value, where Matisse throws IllegalArgumentException below 1.
     */
    fun maxSelectable(max: Int) = apply { maxSelectable = max }
    /**
     * This stub keeps any count, where Matisse throws IllegalArgumentException below 1.
     */
    fun spanCount(count: Int) = apply { spanCount = count }
    fun sureBtnColor(color: Int) = apply { sureColor = color }
    fun centerTitleColor(color: Int) = apply { titleColor = color }
    fun closeBtnImage(drawable: Drawable?) = apply { closeImage = drawable }
    fun addFilter(filter: Filter) = apply { filters += filter }
    fun restrictOrientation(orientation: Int) = apply { this.orientation = orientation }
    /**
     * This stub keeps any scale, where Matisse throws IllegalArgumentException outside (0, 1].
     */
    fun thumbnailScale(scale: Float) = apply { thumbnailScale = scale }
    fun theme(themeId: Int) = apply { this.themeId = themeId }
    fun imageEngine(engine: GlideEngine) = apply { this.engine = engine }

    /** Opens the picker; the options reach it through [current], since filters and engines are not parcelable. */
    fun forResult(requestCode: Int) {
        current = this
        matisse.activity.startActivityForResult(Intent(matisse.activity, MatisseActivity::class.java), requestCode)
    }

    internal companion object {
        var current: SelectionCreator? = null
    }
}
