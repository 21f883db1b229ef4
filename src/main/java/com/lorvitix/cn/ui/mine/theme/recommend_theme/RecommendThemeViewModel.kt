/*
 * Loads the theme category list with a GET to api/theme/category inside requestLifeScope and
 * parses it with ResponseListParser. It then publishes the list to the LiveData under
 * requestThemeCategoryKey, which the fragment observes.
 */
package com.lorvitix.cn.ui.mine.theme.recommend_theme

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.theme.ThemeCategoryBean
import com.lorvitix.cn.net.parser.ResponseListParser

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class RecommendThemeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestThemeCategoryKey = "requestThemeCategoryKey"
    fun requestThemeCategory() {
        requestLifeScope {
            val themeCategoryList = RxHttp.get("api/theme/category")
                .await(object : ResponseListParser<ThemeCategoryBean>() {})
            // postValue may be called from a background thread; observers get the value on the
            // main thread.
            getMutableLiveData<List<ThemeCategoryBean>>(requestThemeCategoryKey).postValue(themeCategoryList)
        }
    }
}
