/*
 * Binds theme records into a list that can load more pages. Each row shows the theme's name,
 * introduction and cover image, and marks the theme whose id equals the saved current-theme id.
 */
package com.lorvitix.cn.ui.mine.theme.recommend_theme.item_fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorvitix.cn.R
import com.lorvitix.cn.model.theme.ThemeBean
import com.lorvitix.cn.utils.setImage
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

class RecommendThemeAdapter : BaseQuickAdapter<ThemeBean, BaseViewHolder>(R.layout.recommend_theme_item_layout), LoadMoreModule {

    private fun getUseThemeId(): String {
        // Read again on every bind, so a changed stored id shows once rows rebind. A null result
        // falls back to "1", so with nothing stored the theme with id "1" is marked current.
        return SharedPreferencesUtil.getValue("CURRENT_USER_THEME_ID", "1") as String? ?: "1"
    }

    override fun convert(holder: BaseViewHolder, item: ThemeBean) {
        holder.setText(R.id.themeName, item.name)
            .setText(R.id.themeIntroduce, item.introduction)
            .setImage(R.id.themeImg, item.coverImg, R.mipmap.apply_prize_list_placeholder)
            .setVisible(R.id.currentThemeImg, item.id == getUseThemeId())
    }
}
