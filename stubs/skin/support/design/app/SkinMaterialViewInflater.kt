// Stand-in for skin-support 4.x's design module (not served by any registry):
// SkinMaterialViewInflater. It makes no material widget skinnable: every tag gets null and is
// made as usual, so material widgets keep the app's own colours.
package skin.support.design.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater

class SkinMaterialViewInflater : SkinLayoutInflater {

    override fun createView(context: Context, name: String, attrs: AttributeSet): View? = null
}
