/*
 * Fetches theme pages of 10 from api/theme/list and keeps the next page number in state-backed
 * LiveData, so repeated calls walk forward page by page. Each result is posted under
 * requestThemeListKey, which the fragment observes.
 */
package com.lorvitix.cn.ui.mine.theme.recommend_theme.item_fragment

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.theme.ThemeBean
import com.lorvitix.cn.net.parser.ResponsePageListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RecommendThemeItemViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val requestThemeListKey = "requestThemeListKey"
    private val requestThemeListPageKey = "requestThemeListPageKey"
    fun requestThemeList(themeCategoryId: String , refresh: Boolean = false) {
        // With nothing stored the page starts at 1, and a refresh resets it to 1; after page 2
        // arrives the stored value is 3.
        var page: Int = getMutableLiveData<Int>(requestThemeListPageKey).value ?:1
        if (refresh) page = 1
            requestLifeScope {
                // For category "0" the themeCategoryId parameter is left out of the query
                // entirely.
                val apiData = if (!themeCategoryId.equals("0")) {
                    RxHttp.get("api/theme/list")
                        .add("themeCategoryId",themeCategoryId)
                        .add("page", page)
                        .add("count", 10)
                        .await(object : ResponsePageListParser<ThemeBean>() {})
                } else {
                    RxHttp.get("api/theme/list")
                        .add("page", page)
                        .add("count", 10)
                        .await(object : ResponsePageListParser<ThemeBean>() {})
                }
                // The next page comes from the page number in the response, not the one requested,
                // for example response page 2 stores 3.
                getMutableLiveData<Int>(requestThemeListPageKey).value = apiData.page + 1
                getMutableLiveData<PageBean<ThemeBean>>(requestThemeListKey).postValue(apiData)
            }
    }
}
