/*
 * Runs the comment-detail screen's network calls and publishes each result through BaseViewModel's
 * keyed live data. Each method starts a coroutine with requestLifeScope, awaits a response decoded
 * by a matching parser, and then posts the data or the id under one of the key fields. Observers
 * must read with these same key strings. Reply paging stores the next page number under a private
 * key, so repeated calls walk forward one page at a time. Like and cancel-like take a finally
 * callback, which they pass to requestLifeScope as onFinally.
 */
package com.lorvitix.cn.ui.news.comment.detail

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.news.ReplyBean
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.isLogin
import com.lorvitix.cn.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class CommentDetailViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val requestCommentReplyKey = "requestCommentReplyKey"
    /**
     * Stores the next page to request, not the page last loaded.
     */
    private val requestReplyPageKey = "requestRelyPageKey"
    val requestReplyListKey = "requestRelyListKey"
    val requestLikeCommentDetailKey = "requestLikeCommentDetailKey"
    val requestCancelLikeCommentDetailKey = "requestCancelLikeCommentDetailKey"
    val requestCommentDetailKey = "requestCommentDetailKey"
    val requestDeleteReplyKey = "requestDeleteReplyKey"

    /**
     * 获取回复分页数据
     */
    fun requestReplyPager(commentId: String, refresh: Boolean = false) {
        var requestPage = getMutableLiveData<Int>(requestReplyPageKey).value
        // The value is null before the first load, so paging starts at page 1.
        requestPage = requestPage ?: 1

        if (refresh) {
            // A refresh ignores the stored page and starts again from page 1.
            requestPage = 1
        }
        requestLifeScope {
            val data = RxHttp.get("api/comment/pagerReply")
                .add("page", requestPage)
                .add("count", 10)
                .add("commentId", commentId)
                .await(ReplyPagerParser())

            // Stores the page the server returned plus one. For example, if page 2 comes back, the
            // next call asks for page 3.
            getMutableLiveData<Int>(requestReplyPageKey).value = data.page + 1

            getMutableLiveData<PageBean<ReplyBean>>(requestReplyListKey).postValue(data)
        }
    }

    /**
     * 回复评论
     */
    fun requestCommentReply(commentId: String, content: String, relevanceId: String) {

        requestLifeScope {

            val data = RxHttp.postJson("api/comment/addReply")
                .add("commentId", commentId)
                .add("content", content)
                .add("relevanceId", relevanceId).await(CommentReplyParser())

            // Posts the parsed String response from the add-reply call.
            getMutableLiveData<String>(requestCommentReplyKey).postValue(data)
        }
    }

    /**
     * 举报评论
     */
    fun requestReportComment(cause: String, commentId: String, informationId: String) {

        requestLifeScope {

            RxHttp.postJson("api/comment/report")
                .add("cause", cause)
                .add("id", commentId)
                .add("informationId", informationId).await(ReportCommentParser())

            // The toast appears only if await returns without throwing.
            showToast(getString(R.string.report_success))
        }
    }

    /**
     * 删除自己评论
     */
    fun requestDeleteOwnComment(id: String) {

        requestLifeScope {

            RxHttp.postJson("api/comment/delete")
                .add("id", id).await(DeleteOwnCommentParser())

            // Posts the requested id rather than the server's reply, so the observer knows which
            // item was removed.
            getMutableLiveData<String>(requestDeleteReplyKey).postValue(id)
        }
    }

    /**
     * 点赞评论
     */
    fun requestLikeThisComment(id: String, finally: () -> Unit) {

        // The like request is made only inside isLogin's block; logged out, the lock is released at once.
        if (UserInfo.userInfo == null) finally()
        isLogin {

            // The caller's finally runs through requestLifeScope's onFinally once the request
            // ends.
            requestLifeScope(onFinally = finally) {

                RxHttp.postJson("api/comment/like").add("id", id).await(LikeThisCommentParser())

                showToast("点赞成功")

                // Posts the liked comment's id after the toast.
                getMutableLiveData<String>(requestLikeCommentDetailKey).postValue(id)
            }
        }
    }

    /**
     * 取消点赞评论
     */
    fun requestCancelLikeThisComment(id: String, finally: () -> Unit) {

        // This method has no login check, unlike requestLikeThisComment, so the request is always
        // sent.
        requestLifeScope(onFinally = finally) {

            RxHttp.postJson("api/comment/cancelLike").add("id", id)
                .await(CancelLikeThisCommentParser())

            showToast("取消点赞成功")

            // Posts the id whose like was removed.
            getMutableLiveData<String>(requestCancelLikeCommentDetailKey).postValue(id)
        }
    }

    /**
     * 评论详情
     */
    fun requestCommentDetail(id: String) {

        requestLifeScope {

            val data = RxHttp.get("api/comment/get")
                .add("id", id).await(CommentDetailParser())

            // Posts the full CommentBean decoded by CommentDetailParser.
            getMutableLiveData<CommentBean>(requestCommentDetailKey).postValue(data)
        }
    }
}
