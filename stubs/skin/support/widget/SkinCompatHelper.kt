// Stand-in for skin-support 4.x (not served by any registry): SkinCompatHelper.
package skin.support.widget

object SkinCompatHelper {

    /**
     * A skin names only the app's resources (package 0x7f), so any other id, such as a framework
     * colour, can't change and answers 0, as does 0 itself.
     */
    fun checkResourceId(resId: Int): Int = if (resId ushr 24 == 0x7f) resId else 0
}
