/*
 * Loads news ten items per page and posts each parsed page to the LiveData under
 * requestNewsListKey. The next page number is kept in the requestNewsListPageKey LiveData, so
 * repeated calls advance through pages.
 */
package com.lorvitix.cn.ui.news.list

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.model.news.PageBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class NewsListViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel(savedStateHandle) {

    val requestNewsListKey: String = "requestNewsListKey"
    val requestNewsListPageKey: String = "requestNewsListPageKey"

    fun requestNewsList(refresh: Boolean = false) {


        // Falls back to page 1 when no page has been stored yet.
        var requestPage = getMutableLiveData<Int>(
            requestNewsListPageKey
        ).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            val data = RxHttp.get("api/information/pager")
                .add("page", requestPage)
                .add("count", 10)
                .await(NewsListPageParser())
            // The next page comes from the page the response reports, so a returned page 3 makes
            // the next request ask for page 4.
            getMutableLiveData<Int>(
                requestNewsListPageKey
            ).value = data.page + 1
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).postValue(data)
        }
    }
}
