/*
 * Loads zones for a category ten per page from api/photoAlbum/pagerDollPrefecture. The number of
 * the next page to fetch is kept in a LiveData under a private key. Each result is posted under
 * requestFigurineZonePageDataKey.
 */
package com.lorvitix.cn.ui.photo.photo_list

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.photo.FigurineZonePageBean
import com.lorvitix.cn.net.parser.ResponsePageListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PhotoListViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    // 分页请求页数
    private val requestFigurineZonePageListPageKey = "requestFigurineZonePageListPageKey"
    /**
     * Public so the fragment can observe the page results under the same key.
     */
    val requestFigurineZonePageDataKey = "requestFigurineZonePageDataKey"
    fun requestFigurineZonePageData(
        dollCategoryId: String,
        refresh: Boolean = false
    ) {
        // Falls back to 1 when no page has been stored yet.
        var requestPage: Int = (getMutableLiveData<Int>(requestFigurineZonePageListPageKey).value ?: 1)
        if (refresh) requestPage = 1
        requestLifeScope {
            val data = RxHttp.get("api/photoAlbum/pagerDollPrefecture")
                .add("dollCategoryId", dollCategoryId)
                .add("page", requestPage)
                .add("count", 10)
                .await<PageBean<FigurineZonePageBean>>(object :
                    ResponsePageListParser<FigurineZonePageBean>() {})
            // Stores the next page, for example 3 after page 2 loads. If await throws, this line
            // is skipped, so a retry asks for the same page.
            getMutableLiveData<Int>(requestFigurineZonePageListPageKey).value = data.page + 1
            getMutableLiveData<PageBean<FigurineZonePageBean>>(requestFigurineZonePageDataKey)
                .postValue(data)
        }
    }
}
