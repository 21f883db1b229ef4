// Stand-in for skin-support 4.x (not served by any registry): SkinLayoutInflater.
package skin.support.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

interface SkinLayoutInflater {

    /** Makes the view for a layout tag, or null to leave the tag to the next inflater and then to AppCompat. */
    fun createView(context: Context, name: String, attrs: AttributeSet): View?
}
