/*
 * Keeps the user's locally stored themes in step with the server and hands them to observers
 * through live data. queryLocalTheme reads every stored theme, logs it and posts the list.
 * requestAndDeleteLocalTheme sends the stored ids to the server, deletes the local rows whose ids
 * come back, then reloads the list.
 */
package com.lorvitix.cn.ui.mine.theme.my_theme

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.dao.LocalTheme
import com.lorvitix.cn.dao.ThemeDatabase
import com.lorvitix.cn.net.parser.ResponseListParser
import com.lorvitix.cn.utils.extension.LOG_TAG
import com.lorvitix.cn.utils.log.XLog
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MyThemeViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * Key under which queryLocalTheme posts the theme list.
     */
    val queryLocalThemeListKey = "queryLocalThemeListKey"


    fun queryLocalTheme() {
        requestLifeScope {
            val data = ThemeDatabase.getDatabase(this).themeDao().getLocalThemeList()
            var themeLog = ""
            data.forEach {
                // Entries are joined with no separator, so "5 a" and "6 b" log as "5 a6 b".
                themeLog += "${it.themeId} ${it.introduction}"
            }
            XLog.e(LOG_TAG(), themeLog)
            getMutableLiveData<List<LocalTheme>>(queryLocalThemeListKey).postValue(data)
        }
    }

    fun requestAndDeleteLocalTheme() {
        // The list is loaded again once the server has answered and the expired themes are gone.
        requestLifeScope(onFinally = { queryLocalTheme() }) {
            val themeList = ThemeDatabase.getDatabase(this).themeDao().getLocalThemeList()
            // Ids keep the order of the stored list.
            val localThemeArray = Array(themeList.size) { themeList[it].themeId }
            // the server answers with the ids of the themes that are no longer valid
            val data = RxHttp.postJson("api/theme/check").add("ids", localThemeArray).await(object : ResponseListParser<Long>() {})
            // An empty answer means nothing to delete, and the reload still runs.
            if (data.isEmpty()) return@requestLifeScope
            themeList.forEach { localTheme ->
                data.forEach { id ->
                    if (localTheme.themeId == id.toString()) {
                        ThemeDatabase.getDatabase(this).themeDao().deleteLocalTheme(localTheme)
                    }
                }
            }
        }
    }
}
