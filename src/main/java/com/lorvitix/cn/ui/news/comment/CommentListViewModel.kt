/*
 * Backs a news article's comment screen: it loads comments page by page and sends report, like,
 * cancel-like, delete, reply and new-comment requests. Each request runs inside requestLifeScope,
 * awaits an RxHttp parser and, once it succeeds, posts its result to a MutableLiveData fetched by
 * key through getMutableLiveData, so observers must use the same key strings. The next page number
 * and the sort order are stored under their keys between calls, so successive requestCommentList
 * calls continue paging. Two lookup helpers search a comment list the caller already holds.
 */
package com.lorvitix.cn.ui.news.comment

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.net.parser.ResponsePageListParser
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.isLogin
import com.lorvitix.cn.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class CommentListViewModel constructor(
    state: SavedStateHandle
) : BaseViewModel(state) {

    /**
     * These strings name the LiveData slots; a typo on the observing side silently watches a
     * different slot.
     */
    val requestPageKey = "requestPageKey"
    val requestNewsCommentKey = "requestNewsCommentKey"
    private val sortListKey = "sortListKey"
    val requestLikeCommentListKey = "requestLikeCommentListKey"
    val requestCancelLikeCommentListKey = "requestCancelLikeCommentListKey"
    val requestReplyCommentListKey = "requestReplyCommentListKey"
    val requestDeleteCommentListKey = "requestDeleteCommentListKey"
    val requestCommentNewsListKey = "requestCommentNewsListKey"

    /** 获取评论列表 */
    fun requestCommentList(informationId: String, sort: Int? = null, refresh: Boolean = false) {
        // With nothing stored yet, paging starts at page 1.
        var page = getMutableLiveData<Int>(requestPageKey).value ?: 1
        // An explicit sort wins, then the stored sort, then 1; for example, calling with sort = 2
        // and later with no sort requests sort 2 both times.
        val sortList = sort ?: getMutableLiveData<Int>(sortListKey).value ?: 1
        getMutableLiveData<Int>(sortListKey).value = sortList
        // Refresh resets only this request's page; the stored page changes only after a successful
        // response.
        if (refresh) page = 1
        requestLifeScope {
            val pageData: PageBean<CommentBean> = RxHttp.get("api/comment/pager")
                .add("page", page)
                .add("count", 5)
                .add("informationId", informationId)
                .add("sort", sortList)
                .await(object : ResponsePageListParser<CommentBean>() {})
            // The next page comes from the server's page field, so a response for page 3 makes the
            // next call ask for page 4.
            getMutableLiveData<Int>(requestPageKey).value = pageData.page + 1
            getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).postValue(pageData)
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
                .add("informationId", informationId)
                .await(object : ResponseParser<String>() {})
            // The toast appears only if await returns without throwing.
            showToast(getString(R.string.report_success))
        }
    }

    /** 给评论点赞 */
    fun requestLikeThisComment(id: String, `finally`: (() -> Unit)) {
        // With no stored user info, finally is invoked right away; otherwise the caller is
        // notified through onFinally below.
        if (UserInfo.userInfo == null) `finally`()
        isLogin {
            requestLifeScope(onFinally = `finally`) {
                RxHttp.postJson("api/comment/like")
                    .add("id", id)
                    .await(object : ResponseParser<String>() {})
                showToast("点赞成功")
                // Posting the id lets observers mark that one comment as liked.
                getMutableLiveData<String>(requestLikeCommentListKey).postValue(id)
            }
        }
    }

    /** 给评论取消点赞 */
    fun requestCancelLikeThisComment(id: String, `finally`: (() -> Unit)) {
        // Unlike requestLikeThisComment, no login check is made before this request.
        requestLifeScope(onFinally = `finally`) {
            RxHttp.postJson("api/comment/cancelLike")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            showToast("取消点赞成功")
            getMutableLiveData<String>(requestCancelLikeCommentListKey).postValue(id)
        }
    }

    /**
     * 删除自己的评论
     */
    fun requestDeleteOwnComment(id: String) {
        requestLifeScope {
            RxHttp.postJson("api/comment/delete")
                .add("id", id)
                .await(object : ResponseParser<String>() {})
            getMutableLiveData<String>(requestDeleteCommentListKey).postValue(id)
        }
    }

    /**
     * 评论回复
     * @param commentId 回复的评论id
     * @param content 回复的评论内容
     * @param relevanceId 被回复的评论/某条回复 id
     */
    fun requestCommentReply(commentId: String, content: String, relevanceId: String) {
        isLogin {
            requestLifeScope {
                RxHttp.postJson("api/comment/addReply")
                    .add("commentId", commentId)
                    .add("content", content)
                    .add("relevanceId", relevanceId)
                    .await(object : ResponseParser<String>() {})
                // The parent commentId is posted, not relevanceId, so observers refresh the whole
                // thread.
                getMutableLiveData<String>(requestReplyCommentListKey).postValue(commentId)
            }
        }
    }

    /**
     * 评论文章
     * @param content 评论内容
     */
    fun requestCommentNews(content: String, informationId: String) {
        isLogin {
            requestLifeScope {
                val data = RxHttp.postJson("api/comment/add")
                    .add("content", content)
                    .add("informationId", informationId)
                    .await(object : ResponseParser<String>() {})
                showToast("评论成功")
                // Observers receive the string the server returned for the new comment.
                getMutableLiveData<String>(requestCommentNewsListKey).postValue(data)
            }
        }
    }

    /** 根据id获取用户昵称 */
    fun getCommentName(commentId: Long, data: List<CommentBean>?): String {
        // Linear scan; the first match wins, and a null list or no match yields an empty string.
        data?.forEach {
            if (it.id == commentId) {
                return it.nickName
            }
        }
        return ""
    }

    /** 根据id获取评论 */
    fun getCommentById(commentId: Long, data: List<CommentBean>?): CommentBean? {
        // Same scan as getCommentName, but a null list or no match yields null.
        data?.forEach {
            if (it.id == commentId) {
                return it
            }
        }
        return null
    }

}
