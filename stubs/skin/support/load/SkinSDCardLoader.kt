// Stand-in for skin-support 4.x (not served by any registry): SkinSDCardLoader, the loader
// strategy for skin files on the device's storage. A subclass tells where a named skin's file is
// (getSkinPath) and which strategy type it serves (getType).
//
// Skin file format (this stand-in's own): java.util.Properties text, one line per resource,
// "<resource type>.<resource entry name>=<colour>", the colour as #RRGGBB or #AARRGGBB;
// lines starting with # are comments. For example:
//   color.color_80779B=#FF3A6EA5
//   mipmap.white_left_arrow=#FFFFFFFF
package skin.support.load

import android.content.Context
import android.graphics.Color
import java.io.File
import java.util.Properties

abstract class SkinSDCardLoader {

    /** 皮肤文件的绝对路径 */
    protected abstract fun getSkinPath(context: Context, skinName: String): String

    abstract fun getType(): Int

    /** Reads the skin file into its colours, keyed "<type>.<entry name>". */
    fun loadSkin(context: Context, skinName: String): Map<String, Int> {
        val properties = Properties()
        File(getSkinPath(context, skinName)).reader().use { properties.load(it) }
        return properties.stringPropertyNames().associateWith { Color.parseColor(properties.getProperty(it).trim()) }
    }
}
