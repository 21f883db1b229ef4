/*
 * Fetches one theme's detail from the server, downloads its file and tracks whether the theme is
 * stored locally, publishing each result as live data looked up by one of three key strings.
 * requestThemeDetail posts the detail, then looks the id up in the local theme table.
 * downLoadTheme posts progress while the file downloads, then builds its table row from the detail
 * that requestThemeDetail posted. So a detail request must have delivered its value before a
 * download starts.
 */
package com.lorvitix.cn.ui.mine.theme.detail

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.dao.LocalTheme
import com.lorvitix.cn.dao.ThemeDatabase
import com.lorvitix.cn.model.theme.ThemeDetailBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.getAppThemeExternalDownloadPath

import java.io.File

import rxhttp.await
import rxhttp.awaitDownload
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp

class ThemeDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Written by requestThemeDetail and read back by downLoadTheme.
     */
    val requestThemeDetailKey = "requestThemeDetailKey"

    /**
     * Posted false or true by requestThemeDetail from the table lookup, and posted true by
     * downLoadTheme after its insert.
     */
    val getLocalHaveThemeByIdKey = "getLocalHaveThemeByIdKey"

    /**
     * Carries each download Progress; a failure posts a Progress of -1 with both sizes zero.
     */
    val getDownloadThemeProgressKey = "getDownloadThemeProgressKey"

    fun requestThemeDetail(id: String) {
        // The detail is posted before the table is checked, so observers may receive it before the
        // flag for the same id.
        requestLifeScope(
            onFinally = { hideLoadingTipDialog() },
            block = {
                val result = RxHttp.get("api/theme/get/%1\$s", id)
                    .await(object : ResponseParser<ThemeDetailBean>() {})
                getMutableLiveData<ThemeDetailBean>(requestThemeDetailKey).postValue(result)
                // 检测数据库当前主题id是否存在
                val isLocalThemeExist = ThemeDatabase.getDatabase(this).themeDao().getLocalThemeForId(id) != null
                getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).postValue(isLocalThemeExist)
            }
        )
    }

    /**
     * Downloads the theme file from url, then records it in the local theme table with the name,
     * cover and introduction of the detail already loaded. The row is written only after the
     * download returns, so a failed download never leaves a database entry.
     */
    fun downLoadTheme(themeId: String, url: String) {
        // The row's cover, introduction and name come from whatever detail was last posted under
        // requestThemeDetailKey, not from themeId. The `!!` needs that value to be already set.
        requestLifeScope(
            onError = {
                // 下载失败，删除残留文件并通知进度 -1
                File(getAppThemeExternalDownloadPath(themeId)).delete()
                getMutableLiveData<Progress>(getDownloadThemeProgressKey).postValue(Progress(-1, 0L, 0L))
            },
            block = {
                RxHttp.get(url).awaitDownload(
                    getAppThemeExternalDownloadPath(themeId),
                    this
                ) { getMutableLiveData<Progress>(getDownloadThemeProgressKey).postValue(it) }
                // 下载完成， 主题文件存储在本地
                val theme = getMutableLiveData<ThemeDetailBean>(requestThemeDetailKey).value!!
                val localTheme = LocalTheme(
                    0,
                    themeId,
                    theme.coverImg,
                    theme.introduction,
                    theme.name
                )
                ThemeDatabase.getDatabase(this).themeDao().insertLocalTheme(localTheme)
                getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).postValue(true)
            }
        )
    }

}
