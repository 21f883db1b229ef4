/*
 * Skin-support loader strategy that resolves a skin name to the theme download path and reports
 * the external-file loader type.
 */
package com.lorvitix.cn.skin

import android.content.Context
import com.lorvitix.cn.utils.getAppThemeExternalDownloadPath
import skin.support.SkinCompatManager
import skin.support.load.SkinSDCardLoader

/**
 * 自定义皮肤加载策略：皮肤文件在主题下载的目录 files/theme/ 下
 */
class CustomSkinSDCardLoader : SkinSDCardLoader() {

    /**
     * The path comes entirely from getAppThemeExternalDownloadPath; the context is not used.
     */
    override fun getSkinPath(context: Context, skinName: String): String = getAppThemeExternalDownloadPath(skinName)

    override fun getType(): Int = SkinCompatManager.SKIN_LOADER_STRATEGY_EXTERNAL
}
