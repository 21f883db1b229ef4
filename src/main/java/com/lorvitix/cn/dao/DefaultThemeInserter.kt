/*
 * Adds the default theme with themeId "1" only when the DAO finds none, so repeated calls insert
 * it once.
 */
package com.lorvitix.cn.dao

import com.lorvitix.cn.R
import com.lorvitix.cn.utils.extension.getString

internal suspend fun insertDefaultTheme(database: ThemeDatabase) {
    val themeDao = database.themeDao()
    if (themeDao.getLocalThemeForId("1") == null) {
        // Id 0 lets Room generate the autoGenerate key.
        val localTheme = LocalTheme(0, "1", "", getString(R.string.my_theme_default),
            getString(R.string.my_theme_default))
        themeDao.insertLocalTheme(localTheme)
    }
}
