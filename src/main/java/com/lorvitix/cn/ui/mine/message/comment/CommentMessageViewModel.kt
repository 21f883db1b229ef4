/*
 * Loads the user's comment messages page by page and deletes single messages, posting each result
 * to keyed live data for observers. The next page number is kept in live data under a private key,
 * so each call continues where the last response left off.
 */
package com.lorvitix.cn.ui.mine.message.comment

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.net.parser.ResponsePageListParser

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class CommentMessageViewModel (state: SavedStateHandle) :
    BaseViewModel(state){
    private val requestCommentMessagePageKey = "requestCommentMessagePageKey"
    val requestCommentMessageKey = "requestCommentMessageKey"
    val deleteCommentMessageKey = "deleteCommentMessageKey"

    fun requestCommentMessage(refresh: Boolean = false
    ) {
        // Starts at page 1 when no page is stored yet, and a refresh also forces page 1.
        var requestPage = getMutableLiveData<Int>(requestCommentMessagePageKey).value ?: 1
        if (refresh) {
            requestPage = 1
        }
        requestLifeScope {
            val data: PageBean<MessageBean> = RxHttp.get("api/message/pager")
                .add("type", 2)
                .add("page", requestPage)
                .add("count", 10)
                .await(object : ResponsePageListParser<MessageBean>() {})
            // Stores the page after the one returned, so a response for page 3 makes the next call
            // ask for page 4.
            getMutableLiveData<Int>(requestCommentMessagePageKey).value = data.page + 1
            getMutableLiveData<PageBean<MessageBean>>(requestCommentMessageKey).postValue(data)
        }
    }

    fun deleteCommentMessage(id:String){
        requestLifeScope {
            RxHttp.postJson("api/message/delete")
                .add("id",id)
                .await(object : ResponseParser<String>() {})
            // Posts the id only after the delete request's await returns, so observers can remove
            // that item.
            getMutableLiveData<String>(deleteCommentMessageKey).postValue(id)
        }

    }
}
