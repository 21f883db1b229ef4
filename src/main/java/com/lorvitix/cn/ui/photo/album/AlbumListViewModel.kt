/*
 * Loads a paged list of doll albums for a prefecture id, ten per page, and publishes each page
 * through saved-state LiveData under requestDollAlbumListKey for observers. The next page number
 * lives in a separate LiveData entry, so repeated calls advance through pages until refresh
 * restarts at page 1.
 */
package com.lorvitix.cn.ui.photo.album

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.photo.DollAlbumBean
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class AlbumListViewModel(state:SavedStateHandle) : BaseViewModel(state) {

    private val requestDollAlbumListPageKey = "requestDollAlbumListPageKey"
    val requestDollAlbumListKey = "requestDollAlbumListKey"

    fun requestDollAlbumPageList(id: String, refresh: Boolean = false) {
        var requestPage = (getMutableLiveData<Int>(requestDollAlbumListPageKey).value ?: 1)
        if (refresh) {
            requestPage = 1
        }
        this.requestLifeScope {
            var data = RxHttp.get("api/photoAlbum/pagerDollSeries")
                .add("page", requestPage)
                .add("count", 10)
                .add("prefectureId",id)
                .await<PageBean<DollAlbumBean>>(DollAlbumPageListParser())

            // Stores the page after the one returned, so page 3 gives 4.
            getMutableLiveData<Int>(requestDollAlbumListPageKey).value = data.page + 1
            getMutableLiveData<PageBean<DollAlbumBean>>(requestDollAlbumListKey).postValue(data)
        }
    }
}
