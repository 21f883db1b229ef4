// Stand-in for skin-support 4.x (not served by any registry): SkinCompatBackgroundHelper.
// Keeps the resource id of a view's background (android:background or setBackgroundResource) and
// sets the background again from the current skin on applySkin. The view's padding is kept.
package skin.support.widget

import android.util.AttributeSet
import android.view.View
import skin.support.content.res.SkinCompatResources

class SkinCompatBackgroundHelper(private val view: View) {

    private var backgroundResId = 0

    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.background), defStyleAttr, 0)
        backgroundResId = a.getResourceId(0, 0)
        a.recycle()
        applySkin()
    }

    fun onSetBackgroundResource(resId: Int) {
        backgroundResId = resId
        applySkin()
    }

    fun applySkin() {
        backgroundResId = SkinCompatHelper.checkResourceId(backgroundResId)
        if (backgroundResId == 0) return
        if (view.resources.getResourceTypeName(backgroundResId) == "color") {
            view.setBackgroundColor(SkinCompatResources.getColor(view.context, backgroundResId))
        } else {
            val padding = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
            view.background = SkinCompatResources.getDrawable(view.context, backgroundResId)
            view.setPadding(padding[0], padding[1], padding[2], padding[3])
        }
    }
}
