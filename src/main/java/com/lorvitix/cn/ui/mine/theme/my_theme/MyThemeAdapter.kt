/*
 * Binds each locally stored theme to a grid item with its name, introduction and image, and shows
 * the current-theme marker only where the theme id equals the id saved in shared preferences.
 */
package com.lorvitix.cn.ui.mine.theme.my_theme

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.dao.LocalTheme
import com.lorvitix.cn.utils.setImage
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

class MyThemeAdapter : BaseQuickAdapter<LocalTheme, BaseViewHolder>(R.layout.recommend_theme_item_layout) {

    /**
     * Read again on every bind, so a rebind after the preference changes moves the marker; a
     * missing or null value counts as "1".
     */
    private fun getUseThemeId(): String{
        return SharedPreferencesUtil.getValue("CURRENT_USER_THEME_ID", "1") as String? ?: "1"
    }

    override fun convert(holder: BaseViewHolder, item: LocalTheme) {
        holder.setText(R.id.themeName, item.themeName)
            .setText(R.id.themeIntroduce, item.introduction)
            .setImage(R.id.themeImg, item.themeImg)
            .setVisible(R.id.currentThemeImg, item.themeId == getUseThemeId())
    }
}
