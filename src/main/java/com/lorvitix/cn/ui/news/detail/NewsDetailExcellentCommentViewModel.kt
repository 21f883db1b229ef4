/*
 * Issues the HTTP requests behind a news detail screen: loading the item and its comments, liking,
 * replying, deleting and reporting comments, collecting the item and sharing it. Most methods run
 * their request inside requestLifeScope and then post the result into a LiveData that
 * getMutableLiveData returns for one of the string keys declared at the top. The screen observes
 * those keys to react. Several write actions are wrapped in isLogin with JUMP_TO_LOGIN. The
 * methods that show a loading dialog pass hideLoadingTipDialog as onFinally.
 */
package com.lorvitix.cn.ui.news.detail

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.NewDetailBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.share.ShareAction
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.getAppShareLocalImagePath
import com.lorvitix.cn.utils.extension.HandleNotLoginType
import com.lorvitix.cn.utils.extension.getBitmapWithUrl
import com.lorvitix.cn.utils.extension.getRandomString
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.isLogin
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.awaitResponse
import rxhttp.wrapper.param.awaitResponsePageList

class NewsDetailExcellentCommentViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    /**
     * An observer must read each channel with the same key and the same type argument used at its
     * postValue, e.g. NewDetailBean for requestNewsDetailKey and Triple<String, String, Boolean>
     * for shareNewsInfoToQQKey.
     */
    val requestNewsCommentKey = "requestNewsCommentKey"
    val requestNewsDetailKey = "requestNewsDetailKey"
    val requestLikeCommentKey = "requestLikeCommentKey"
    val requestCancelLikeCommentKey = "requestCancelLikeCommentKey"
    val requestReplyCommentKey = "requestReplyCommentKey"
    val requestDeleteCommentKey = "requestDeleteCommentKey"
    val requestCommentNewsKey = "requestCommentNewsKey"
    val requestCollectNewsKey = "requestCollectNewsKey"
    val requestCancelCollectNewsKey = "requestCancelCollectNewsKey"
    val shareNewsInfoToQQKey = "shareNewsInfoToQQKey"
    val shareNewsInfoToWeiBoKey = "shareNewsInfoToWeiBoKey"

    fun requestNewsDetail(id: String) {
        requestLifeScope {
            RxHttp.get("api/information/get")
                .add("id", id)
                .awaitResponse<NewDetailBean>()
                .apply {
                    // postValue may be called from any thread and delivers on the main thread; a
                    // second post before delivery replaces the first.
                    getMutableLiveData<NewDetailBean>(requestNewsDetailKey).postValue(this)
                }
        }
    }

    /**
     * Always fetches page 1 of three comments with sort=2, and fetches a second page of three with
     * sort=1 only when the first page reports more than three in total.
     */
    fun requestCommentList(informationId: String) {
        requestLifeScope {
            val sort = 1
            var hotData: PageBean<CommentBean>? = null
            val lastData = RxHttp.get("api/comment/pager")
                .add("page", 1)
                .add("count", 3)
                .add("informationId", informationId)
                .add("sort", 2)
                .awaitResponsePageList<CommentBean>()
            // Example: total 2 posts lastData alone with its 2 items; total 10 posts hotData,
            // whose 3 items are followed by lastData's 3, with hotData's own total and paging
            // fields.
            if (lastData.total > 3) {
                hotData = RxHttp.get("api/comment/pager")
                    .add("page", 1)
                    .add("count", 3)
                    .add("informationId", informationId)
                    .add("sort", sort)
                    .awaitResponsePageList<CommentBean>()
            }
            // the sort=1 page comes first, followed by the sort=2 page
            hotData?.array?.addAll(lastData.array ?: arrayListOf())
            if (hotData != null) {
                getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).postValue(hotData)
            } else {
                getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).postValue(lastData)
            }
        }
    }

    /**
     * 点赞返回请求的id
     * */
    fun requestLikeThisComment(id: String, unLockCall: () -> Unit) {
        // The like request is sent only through the isLogin gate. Cancel-like, delete,
        // cancel-collect and report are not gated. Logged out, the lock is released at once.
        if (UserInfo.userInfo == null) unLockCall()
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            // The caller's lock is handed to requestLifeScope as onFinally, so it is not released
            // by the toast or the post below.
            requestLifeScope(onFinally = unLockCall) {
                RxHttp.postJson("api/comment/like")
                    .add("id", id)
                    .awaitResponse<String>()
                "点赞成功".showToast()
                // The posted value is the id that was sent, not the response body, so the screen
                // can find the liked comment itself.
                getMutableLiveData<String>(requestLikeCommentKey).postValue(id)
            }
        }
    }

    /**
     * Mirrors the like request on its own key and also posts the sent id.
     */
    fun requestCancelLikeThisComment(id: String, unLockCall: () -> Unit) {
        requestLifeScope(onFinally = unLockCall) {
            RxHttp.postJson("api/comment/cancelLike")
                .add("id", id)
                .awaitResponse<String>()
            getMutableLiveData<String>(requestCancelLikeCommentKey).postValue(id)
        }
    }

    /**
     * Posts the deleted comment's id, which the screen can use to drop it from its list.
     */
    fun requestDeleteOwnComment(id: String) {
        requestLifeScope {
            RxHttp.postJson("api/comment/delete")
                .add("id", id)
                .awaitResponse<String>()
            getMutableLiveData<String>(requestDeleteCommentKey).postValue(id)
        }
    }

    /**
     * The loading dialog is closed through onFinally; on success the posted value is the parent
     * commentId, not the server reply.
     */
    fun requestCommentReply(commentId: String, content: String, relevanceId: String) {
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope(onFinally = ::hideLoadingTipDialog) {
                RxHttp.postJson("api/comment/addReply")
                    .add("commentId", commentId)
                    .add("content", content)
                    .add("relevanceId", relevanceId)
                    .awaitResponse<String>()
                getMutableLiveData<String>(requestReplyCommentKey).postValue(commentId)
            }
        }
    }

    /**
     * Unlike reply, this posts the response body string returned by the add call.
     */
    fun requestCommentNews(content: String, informationId: String) {
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope(onFinally = ::hideLoadingTipDialog) {
                val data = RxHttp.postJson("api/comment/add")
                    .add("content", content)
                    .add("informationId", informationId)
                    .awaitResponse<String>()
                getMutableLiveData<String>(requestCommentNewsKey).postValue(data)
            }
        }
    }

    /**
     * Collect and cancel-collect post on separate keys so observers can tell which action
     * succeeded.
     */
    fun requestCollectNews(informationId: String) {
        isLogin(HandleNotLoginType.JUMP_TO_LOGIN) {
            requestLifeScope {
                val data = RxHttp.postJson("api/information/collect")
                    .add("id", informationId)
                    .awaitResponse<String>()
                getMutableLiveData<String>(requestCollectNewsKey).postValue(data)
            }
        }
    }

    fun requestCancelCollectNews(informationId: String) {
        requestLifeScope {
            val data = RxHttp.postJson("api/information/cancelCollect")
                .add("id", informationId)
                .awaitResponse<String>()
            getMutableLiveData<String>(requestCancelCollectNewsKey).postValue(data)
        }
    }

    /**
     * Nothing is posted to LiveData; success is shown only by the toast after the await returns.
     */
    fun requestReportComment(
        cause: String,
        commentId: String,
        informationId: String
    ) {
        requestLifeScope {
            RxHttp.postJson("api/comment/report")
                .add("cause", cause)
                .add("id", commentId)
                .add("informationId", informationId)
                .awaitResponse<String>()
            getString(R.string.report_success).showToast()
        }
    }

    /**
     * Linear scan that returns the first comment whose id equals commentId; a null or empty list,
     * or no match, gives null. Example: ids [5, 7, 7] and commentId 7 return the first 7.
     */
    fun getCommentById(commentId: Long, data: List<CommentBean>?): CommentBean? {
        data?.forEach {
            if (it.id == commentId) {
                return it
            }
        }
        return null
    }

    /**
     * Every target first calls shareSucceed and appends the item id to the returned string, e.g. a
     * response "X" and id 42 give "X&id=42".
     */
    fun shareNewsInfo(newsInfo: NewDetailBean, shareWhere: ShareAction) {
        requestLifeScope(onFinally = ::hideLoadingTipDialog) {
            val shareUrl = RxHttp.postJson("api/information/shareSucceed")
                .add("id", newsInfo.id).awaitResponse<String>() + "&id=${newsInfo.id}"
            // ShareAction values not listed below fall into the empty else branch, so for them
            // only the shareSucceed call happens.
            when (shareWhere) {
                ShareAction.微信, ShareAction.朋友圈 -> {
                    // The cover is downloaded on the IO dispatcher.
                    val shareIcon = withContext(Dispatchers.IO) {
                        getBitmapWithUrl(newsInfo.coverUrl)
                    }
                    // The cover is sampled down to fit 150 by 150, then encoded as JPEG at quality
                    // 100 for shareToWeChat. The last argument is true for 微信 and false for 朋友圈.
                    val smallBitmap = ImageUtils.compressBySampleSize(shareIcon, 150, 150)
                    val bytes =
                        ImageUtils.bitmap2Bytes(smallBitmap, Bitmap.CompressFormat.JPEG, 100)
                    shareToWeChat(
                        shareUrl, newsInfo.title,
                        newsInfo.introduction, bytes, shareWhere == ShareAction.微信
                    )
                }
                ShareAction.QQ, ShareAction.QQ空间 -> {
                    val shareIcon = withContext(Dispatchers.IO) {
                        getBitmapWithUrl(newsInfo.coverUrl)
                    }
                    // One random name is used for both the save and the posted path, so the path
                    // in the Triple points at the file just written.
                    val randomString = getRandomString()
                    ImageUtils.save(
                        shareIcon,
                        getAppShareLocalImagePath(randomString),
                        Bitmap.CompressFormat.JPEG
                    )
                    // The Triple carries the share url, the local image path, and true for QQ or
                    // false for QQ空间.
                    getMutableLiveData<Triple<String, String, Boolean>>(shareNewsInfoToQQKey).postValue(
                        Triple(
                            shareUrl, getAppShareLocalImagePath(randomString), shareWhere == ShareAction.QQ
                        )
                    )
                }
                ShareAction.微博 -> {
                    // 微博 receives only the share url; no image is prepared here.
                    getMutableLiveData<String>(shareNewsInfoToWeiBoKey).postValue(shareUrl)
                }
                else -> {}
            }
        }
    }
}
