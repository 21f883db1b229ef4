/*
 * Fetches the user's collected news page by page and cancels single collections, publishing each
 * result through keyed LiveData from BaseViewModel. requestNewsList reads the next page number
 * stored under a private key, requests ten items, then stores the following page and posts the
 * page bean. requestCancelCollectNews posts the removed id once the server call returns.
 */
package com.lorvitix.cn.ui.mine.favorite

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.net.parser.ResponsePageListParser
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class MyFavoriteViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestMyCollectListKey = "requestMyCollectListKey"

    private val requestMyCollectListPageKey = "requestMyCollectListPageKey"

    val requestCancelCollectNewsKey = "requestCancelCollectNewsKey"

    fun requestNewsList(refresh: Boolean = false) {
        // Starts at page 1 when no page has been stored yet, and refresh also resets to page 1.
        var requestPage = getMutableLiveData<Int>(requestMyCollectListPageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            val pageBean = RxHttp.get("api/information/pagerCollect")
                .add("page", requestPage)
                .add("count", 10)
                .await(object :
                    ResponsePageListParser<NewsDataBean>() {})
            // Stores the page after the one returned, so a response for page 2 makes the next call
            // ask for page 3.
            getMutableLiveData<Int>(requestMyCollectListPageKey).value = pageBean.page + 1
            getMutableLiveData<PageBean<NewsDataBean>>(requestMyCollectListKey).postValue(pageBean)
        }
    }

    fun requestCancelCollectNews(informationId: String) {
        requestLifeScope {
            RxHttp.postJson("api/information/cancelCollect")
                .add("id", informationId)
                .await(object : ResponseParser<String>() {})
            // Posted only after the await returns, so observers can drop that id from their list.
            getMutableLiveData<String>(requestCancelCollectNewsKey).postValue(informationId)
        }
    }

}
