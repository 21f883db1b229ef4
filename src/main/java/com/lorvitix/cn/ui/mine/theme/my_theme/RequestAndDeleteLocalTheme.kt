/*
 * Sends the ids of every locally stored theme to "api/theme/check" and deletes each local theme
 * whose id is in the returned list.
 */
package com.lorvitix.cn.ui.mine.theme.my_theme

import com.lorvitix.cn.dao.ThemeDatabase
import kotlinx.coroutines.CoroutineScope
import rxhttp.wrapper.param.awaitResponseList
import rxhttp.wrapper.param.RxHttp

suspend fun CoroutineScope.requestAndDeleteLocalTheme() {

    val themeList = ThemeDatabase.getDatabase(this).themeDao().getLocalThemeList()

    val localThemeIds = Array(themeList.size){
        themeList[it].themeId
    }

    // The server answers with the ids of local themes that are no longer usable
    val serviceThemeIds = RxHttp.postJson("api/theme/check")
        .add("ids", localThemeIds)
        .awaitResponseList<Long>()

    // An empty answer means no local theme has to be removed.
    if (serviceThemeIds.isEmpty()){
        return
    }else{

        for (theme in themeList){

            for (themeId in serviceThemeIds){

                // Local ids are strings and the server returns Longs, so each Long is turned into
                // text before comparing; for example, 12 matches "12".
                if (theme.themeId == themeId.toString()){

                    ThemeDatabase.getDatabase(this).themeDao().deleteLocalTheme(theme)
                }
            }
        }
    }
}
