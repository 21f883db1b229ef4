// Stand-in for skin-support 4.x's constraint-layout module (not served by any registry):
// SkinConstraintViewInflater. Makes ConstraintLayout skinnable: its android:background follows
// the loaded skin. Every other tag gets null.
package skin.support.constraint.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import skin.support.app.SkinLayoutInflater
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

class SkinConstraintViewInflater : SkinLayoutInflater {

    override fun createView(context: Context, name: String, attrs: AttributeSet): View? =
        if (name == "androidx.constraintlayout.widget.ConstraintLayout") SkinCompatConstraintLayout(context, attrs) else null
}

private class SkinCompatConstraintLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), SkinCompatSupportable {
    private val backgroundHelper = SkinCompatBackgroundHelper(this).apply { loadFromAttributes(attrs, 0) }

    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(resId)
        backgroundHelper.onSetBackgroundResource(resId)
    }

    override fun applySkin() = backgroundHelper.applySkin()
}
