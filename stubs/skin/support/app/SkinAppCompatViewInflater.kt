// Stand-in for skin-support 4.x (not served by any registry): SkinAppCompatViewInflater.
// Makes the plain tags View, FrameLayout, LinearLayout and TextView skinnable: their
// android:background, and a TextView's text and hint colours, follow the loaded skin. Every other
// tag gets null and is made by AppCompat as usual.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable
import skin.support.widget.SkinCompatTextHelper

class SkinAppCompatViewInflater : SkinLayoutInflater {

    /**
     * This stub makes only these four tags skinnable; skin-support 4.x's inflater also makes
     * skinnable ImageView, Button, EditText, RelativeLayout and others, which here get null and
     * keep the app's own colours.
     */
    override fun createView(context: Context, name: String, attrs: AttributeSet): View? = when (name) {
        "View" -> SkinCompatView(context, attrs)
        "FrameLayout" -> SkinCompatFrameLayout(context, attrs)
        "LinearLayout" -> SkinCompatLinearLayout(context, attrs)
        "TextView" -> SkinCompatTextView(context, attrs)
        else -> null
    }
}

private class SkinCompatView(context: Context, attrs: AttributeSet) : View(context, attrs), SkinCompatSupportable {
    private val backgroundHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, 0) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        backgroundHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() = backgroundHelper.applySkin()
}

private class SkinCompatFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), SkinCompatSupportable {
    private val backgroundHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, 0) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        backgroundHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() = backgroundHelper.applySkin()
}

private class SkinCompatLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), SkinCompatSupportable {
    private val backgroundHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, 0) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        backgroundHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() = backgroundHelper.applySkin()
}

/**
 * Unlike skin-support's TextView, this one doesn't override the compound-drawable setters, so
 * drawables set by id never reach the text helper.
 */
private class SkinCompatTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs), SkinCompatSupportable {
    private val backgroundHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, android.R.attr.textViewStyle) }
    private val textHelper = SkinCompatTextHelper(this).apply { loadFromAttributes(attrs, android.R.attr.textViewStyle) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        backgroundHelper.onSetBackgroundResource(resId)
    }

    override fun setTextAppearance(resId: Int) {
        super.setTextAppearance(resId)
        textHelper.onSetTextAppearance(context, resId)
    }

    override fun applySkin() {
        backgroundHelper.applySkin()
        textHelper.applySkin()
    }
}
