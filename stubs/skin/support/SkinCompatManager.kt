// Stand-in for skin-support 4.x (not served by any registry): SkinCompatManager.
// Keeps the view inflaters and the loader strategies. loadSkin(name, listener, strategy) reads the
// skin file through the strategy of that type (see SkinSDCardLoader for the file format), makes
// SkinCompatResources answer from it and calls applySkin() on every live SkinCompatSupportable
// view that the inflaters made. The skin's name is kept in SharedPreferences, so loadSkin() on
// the next start loads it again. Loading runs on the calling thread. The status bar and the
// window background are never skinned here.
package skin.support

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.lang.ref.WeakReference
import skin.support.app.SkinLayoutInflater
import skin.support.content.res.SkinCompatResources
import skin.support.load.SkinSDCardLoader
import skin.support.widget.SkinCompatSupportable

class SkinCompatManager private constructor(private val context: Context) {

    /** 皮肤加载结果回调；应用只传 null，替身不回调 */
    interface SkinLoaderListener

    private val inflaters = mutableListOf<SkinLayoutInflater>()
    private val strategies = mutableMapOf<Int, SkinSDCardLoader>()
    private val skinViews = mutableListOf<WeakReference<SkinCompatSupportable>>()
    private val preferences = context.getSharedPreferences("skin_support", Context.MODE_PRIVATE)

    fun addInflater(inflater: SkinLayoutInflater) = apply { inflaters += inflater }

    fun addStrategy(strategy: SkinSDCardLoader) = apply { strategies[strategy.getType()] = strategy }

    /** 状态栏从不换肤，只返回自身 */
    fun setSkinStatusBarColorEnable(enable: Boolean) = this

    /** windowBackground 从不换肤，只返回自身 */
    fun setSkinWindowBackgroundEnable(enable: Boolean) = this

    /**
     * Loads the skin last loaded by name, or keeps the app's own resources when there is none.
     */
    fun loadSkin() {
        val skinName = preferences.getString(KEY_SKIN_NAME, null) ?: return
        loadSkin(skinName, null, preferences.getInt(KEY_SKIN_STRATEGY, SKIN_LOADER_STRATEGY_EXTERNAL))
    }

    /**
     * A file that can't be read (or a strategy type never added) leaves the current skin as it is.
     */
    fun loadSkin(skinName: String, listener: SkinLoaderListener?, strategy: Int) {
        val colors = try {
            strategies.getValue(strategy).loadSkin(context, skinName)
        } catch (e: Exception) {
            return
        }
        preferences.edit().putString(KEY_SKIN_NAME, skinName).putInt(KEY_SKIN_STRATEGY, strategy).apply()
        applySkin(colors)
    }

    /** 恢复默认皮肤：回到应用自身的资源 */
    fun restoreDefaultTheme() {
        preferences.edit().clear().apply()
        applySkin(emptyMap())
    }

    private fun applySkin(colors: Map<String, Int>) {
        SkinCompatResources.skinColors = colors
        skinViews.mapNotNull { it.get() }.forEach { it.applySkin() }
    }

    /**
     * The first inflater that makes a view for the tag wins. A skinnable view is kept weakly so a
     * later skin change reaches it.
     */
    fun createView(context: Context, name: String, attrs: AttributeSet): View? {
        val view = inflaters.firstNotNullOfOrNull { it.createView(context, name, attrs) }
        if (view is SkinCompatSupportable) {
            skinViews.removeAll { it.get() == null }
            skinViews += WeakReference(view)
        }
        return view
    }

    companion object {
        const val SKIN_LOADER_STRATEGY_EXTERNAL = 1
        private const val KEY_SKIN_NAME = "skin_name"
        private const val KEY_SKIN_STRATEGY = "skin_strategy"

        private lateinit var sInstance: SkinCompatManager

        /** A new application starts with its own resources until a skin is loaded. */
        @JvmStatic
        fun withoutActivity(application: Application): SkinCompatManager {
            SkinCompatResources.skinColors = emptyMap()
            sInstance = SkinCompatManager(application)
            return sInstance
        }

        @JvmStatic
        fun getInstance(): SkinCompatManager = sInstance
    }
}
