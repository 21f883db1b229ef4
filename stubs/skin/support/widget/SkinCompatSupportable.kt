// Stand-in for skin-support 4.x (not served by any registry): SkinCompatSupportable, a view that
// sets its skinnable resources again when the skin changes.
package skin.support.widget

interface SkinCompatSupportable {
    fun applySkin()
}
