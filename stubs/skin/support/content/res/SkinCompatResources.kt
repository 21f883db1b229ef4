// Stand-in for skin-support 4.x (not served by any registry): SkinCompatResources.
// Answers a resource from the loaded skin when the skin names it, else from the app's own
// resources. A skin names a resource by its type and entry name ("color.color_80779B") and gives
// it a colour; a drawable it names is answered as a plain ColorDrawable of that colour.
package skin.support.content.res

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

object SkinCompatResources {

    /** 当前皮肤的颜色，key 为 "<type>.<entryName>"；空表即默认皮肤 */
    internal var skinColors: Map<String, Int> = emptyMap()

    private fun skinColor(context: Context, resId: Int): Int? {
        if (skinColors.isEmpty()) return null
        val resources = context.resources
        return skinColors["${resources.getResourceTypeName(resId)}.${resources.getResourceEntryName(resId)}"]
    }

    fun getColor(context: Context, resId: Int): Int =
        skinColor(context, resId) ?: context.resources.getColor(resId, context.theme)

    fun getColorStateList(context: Context, resId: Int): ColorStateList =
        skinColor(context, resId)?.let { ColorStateList.valueOf(it) } ?: context.resources.getColorStateList(resId, context.theme)

    fun getDrawable(context: Context, resId: Int): Drawable =
        skinColor(context, resId)?.let { ColorDrawable(it) } ?: context.resources.getDrawable(resId, context.theme)
}
