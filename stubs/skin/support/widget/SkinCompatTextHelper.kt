// Stand-in for skin-support 4.x (not served by any registry): SkinCompatTextHelper.
// Keeps the resource ids of a TextView's text colour and hint colour (from android:textColor,
// android:textColorHint or a text appearance) and of the compound drawables set by id, and sets
// them again from the current skin on applySkin.
package skin.support.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import skin.support.content.res.SkinCompatResources

class SkinCompatTextHelper(private val view: TextView) {

    private var textColorResId = 0
    private var textColorHintResId = 0

    /** 左上右下（或起始、上、结束、下）的 drawable id，全 0 表示未经 id 设置 */
    private val drawableResIds = IntArray(4)
    private var drawablesRelative = false

    /**
     * Unlike skin-support's helper, this reads no android:drawableLeft, drawableStart or similar
     * attributes, so drawables from layout XML never follow the skin; only ids passed to the
     * onSetCompoundDrawables methods do.
     */
    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Sorted by attribute id, as obtainStyledAttributes needs.
        val a = view.context.obtainStyledAttributes(
            attrs, intArrayOf(android.R.attr.textAppearance, android.R.attr.textColor, android.R.attr.textColorHint), defStyleAttr, 0
        )
        val appearance = a.getResourceId(0, 0)
        if (appearance != 0) readTextAppearance(view.context, appearance)
        textColorResId = a.getResourceId(1, textColorResId)
        textColorHintResId = a.getResourceId(2, textColorHintResId)
        a.recycle()
        applySkin()
    }

    fun onSetTextAppearance(context: Context?, resId: Int) {
        readTextAppearance(context ?: view.context, resId)
        applyTextColors()
    }

    fun onSetCompoundDrawablesRelativeWithIntrinsicBounds(start: Int, top: Int, end: Int, bottom: Int) {
        setDrawableResIds(true, start, top, end, bottom)
    }

    fun onSetCompoundDrawablesWithIntrinsicBounds(left: Int, top: Int, right: Int, bottom: Int) {
        setDrawableResIds(false, left, top, right, bottom)
    }

    fun applySkin() {
        applyTextColors()
        applyCompoundDrawables()
    }

    private fun readTextAppearance(context: Context, resId: Int) {
        val a = context.obtainStyledAttributes(resId, intArrayOf(android.R.attr.textColor, android.R.attr.textColorHint))
        textColorResId = a.getResourceId(0, textColorResId)
        textColorHintResId = a.getResourceId(1, textColorHintResId)
        a.recycle()
    }

    private fun setDrawableResIds(relative: Boolean, vararg resIds: Int) {
        drawablesRelative = relative
        resIds.copyInto(drawableResIds)
        applyCompoundDrawables()
    }

    private fun applyTextColors() {
        textColorResId = SkinCompatHelper.checkResourceId(textColorResId)
        if (textColorResId != 0) view.setTextColor(SkinCompatResources.getColorStateList(view.context, textColorResId))
        textColorHintResId = SkinCompatHelper.checkResourceId(textColorHintResId)
        if (textColorHintResId != 0) view.setHintTextColor(SkinCompatResources.getColorStateList(view.context, textColorHintResId))
    }

    private fun applyCompoundDrawables() {
        if (drawableResIds.all { it == 0 }) return
        val d = drawableResIds.map { if (it == 0) null else SkinCompatResources.getDrawable(view.context, it) }
        if (drawablesRelative) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], d[2], d[3])
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3])
        }
    }
}
