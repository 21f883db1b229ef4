/*
 * Shows one news item with its cover picture, title, time, HTML body and comment list, and lets
 * the user comment, reply, like, collect, report and share. Each resume calls refresh, which asks
 * the view model for the detail and the comment page; results come back on keyed LiveData observed
 * in initObservable, which fill the views and the adapter. User actions from buttons, adapter
 * listeners and bottom sheets call view-model request methods, and their results arrive on other
 * keys. Most of those results patch single rows or counters in place, but a new top-level comment
 * reloads everything. newsDetailData is set by the detail observer and read by the share and
 * all-comments actions, so it stays null until the first detail result.
 */
package com.lorvitix.cn.ui.news.detail

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.NewDetailBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.share.shareToQQ
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.ui.news.comment.CommentListActivity
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.utils.extension.addHeaderLabel
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getDrawableForId
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.log.XLog
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * 精彩评论
 */
class NewsDetailExcellentCommentActivity :
    BaseActivity<NewsDetailExcellentCommentViewModel>(R.layout.activity_news_detail_excellent_comment, NewsDetailExcellentCommentViewModel::class.java) {

    /**
     * Read once, on first use, from the launching intent's "id" extra, with an empty string when
     * the extra is absent; every news-level request on this screen sends it.
     */
    internal val informationId: String by lazy { intent.get<String>("id") ?: "" }

    /**
     * Written only by the detail observer; null until that first result, which is why the share
     * and all-comments actions check it before use.
     */
    var newsDetailData: NewDetailBean? = null

    /**
     * Created and registered on first use, which is the first Weibo share result, not at screen
     * start.
     */
    private val shareWeiboHandler: WbShareHandler by lazy { WbShareHandler(this).apply { registerApp() } }

    /**
     * Built lazily, so it first exists when initView attaches it to the list or when an observer
     * touches it.
     */
    private val commentAdapter: NewsDetailCommentAdapter by lazy {
        NewsDetailCommentAdapter().apply {
            // Only these view ids reach the child click listener, so a new action button must be
            // added here as well as to its when.
            addChildClickViewIds(
                R.id.goToChildComment,
                R.id.goodCommentAction,
                R.id.deleteCommentAction,
                R.id.replyCommentAction,
                R.id.moreCommentAction
            )
            // The view model is passed as a lambda, so it is read whenever the owner invokes it
            // rather than fixed at this point.
            val owner = CommentAdapterOwner(this@NewsDetailExcellentCommentActivity) { viewModel }
            setOnItemClickListener(CommentItemClickListener(this, owner))
            // One lock serves the whole list while a like or unlike request is pending.
            setOnItemChildClickListener(CommentItemChildClickListener(this, Ref.IntRef(), owner))
        }
    }

    /**
     * The isVisible argument is ignored: the base bar is always hidden and this screen's own top
     * bar is set up instead.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(false)
        val titleBarLayout = findViewById<ConstraintLayout>(R.id.newsDetailTopBar)
        // The height is the 45dp dimension plus the status bar height, so the bar's content sits
        // below the status bar.
        titleBarLayout.setLayoutHeight(getDimen(R.dimen.dp_45).toInt() + getStatusBarHeight())
        // White with alpha 0 is fully transparent; the bar starts invisible over the picture and
        // the scroll listener in initView raises this alpha together with the title's.
        titleBarLayout.setBackgroundColor(QMUIColorHelper.setColorAlpha(0xFFFFFF, 0F))
        titleBarLayout.findViewById<View>(R.id.dividerLine).visibility = View.GONE
        titleBarLayout.findViewById<TextView>(R.id.centerTitle).alpha = 0F
        titleBarLayout.findViewById<ImageView>(R.id.goBackImg).onClick { onBackPressed() }
        titleBarLayout.findViewById<TextView>(R.id.centerTitle).setTextSemibold()
        titleBarLayout.findViewById<TextView>(R.id.centerTitle)
            .setTextColor(getColorForId(R.color.color_FF8EA2))
        // Uses the same height as the top bar, so this view never shrinks below it.
        findViewById<ConstraintLayout>(R.id.colLayout).minimumHeight =
            getDimen(R.dimen.dp_45).toInt() + getStatusBarHeight()
        XLog.e(findViewById<ConstraintLayout>(R.id.colLayout).minHeight.toString())
    }

    override fun initObservable() {
        viewModel?.apply {
            // Fills the header from the detail result; the collect button shows the item's like
            // count and its selected state, and initView reads that state to choose between
            // collect and cancel.
            getMutableLiveData<NewDetailBean>(requestNewsDetailKey).observe(this@NewsDetailExcellentCommentActivity) {
                newsDetailData = it
                findViewById<ImageView>(R.id.seriesPicture).loadImage(
                    url = it.coverUrl,
                    placeholder = R.mipmap.news_list_placeholder
                )
                findViewById<ConstraintLayout>(R.id.newsDetailTopBar).findViewById<TextView>(R.id.centerTitle).text =
                    it.title
                findViewById<TextView>(R.id.newsTitle).text = it.title
                // issueTime is treated as epoch milliseconds by millis2String.
                findViewById<TextView>(R.id.newsTime).text = TimeUtils.millis2String(it.issueTime)
                findViewById<TextView>(R.id.newsSubTitle).text = it.introduction
                // The body is HTML; addHeaderLabel transforms it before it is loaded, with no base
                // URL or history URL.
                findViewById<SAWebView>(R.id.newsContent).loadDataWithBaseURL(
                    null,
                    it.content.addHeaderLabel(),
                    "text/html",
                    "utf-8",
                    null
                )
                findViewById<TextView>(R.id.shareNumber).text = it.shareNum.toString()
                findViewById<AppCompatButton>(R.id.collectAction).text = it.like.toString()
                findViewById<AppCompatButton>(R.id.collectAction).isSelected = it.ifLike
            }

            // The total count goes both into the section header and onto the comment button, and
            // setNewData replaces the whole adapter list with this page's array.
            getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).observe(this@NewsDetailExcellentCommentActivity) {
                findViewById<TextView>(R.id.allComment).text =
                    getStringTemplate(R.string.news_all_comment, it.total)
                findViewById<AppCompatButton>(R.id.commentAction).text = it.total.toString()
                commentAdapter.setNewData(it.array)
            }

            // The result carries the liked comment's id as a string; it is parsed with toLong and
            // compared with each row. The first match is marked liked and its count rises by one,
            // say 3 to 4, and only that row is redrawn. If no row matches, nothing changes.
            getMutableLiveData<String>(requestLikeCommentKey).observe(this@NewsDetailExcellentCommentActivity) { id ->
                for (index in commentAdapter.data.indices) {
                    if (commentAdapter.data[index].id != id.toLong()) {
                        continue
                    }
                    commentAdapter.data[index].ifLike = true
                    commentAdapter.data[index].like = commentAdapter.data[index].like + 1
                    commentAdapter.notifyItemChanged(index)
                    break
                }
            }

            // Mirror of the like observer: the first matching row is unmarked and its count drops
            // by one, say 4 to 3.
            getMutableLiveData<String>(requestCancelLikeCommentKey).observe(this@NewsDetailExcellentCommentActivity) { id ->
                for (index in commentAdapter.data.indices) {
                    if (commentAdapter.data[index].id != id.toLong()) {
                        continue
                    }
                    commentAdapter.data[index].ifLike = false
                    commentAdapter.data[index].like = commentAdapter.data[index].like - 1
                    commentAdapter.notifyItemChanged(index)
                    break
                }
            }

            // Finds the replied-to comment by its parsed id and stops at the first match.
            getMutableLiveData<String>(requestReplyCommentKey).observe(this@NewsDetailExcellentCommentActivity) { id ->
                for (index in commentAdapter.data.indices) {
                    if (commentAdapter.data[index].id != id.toLong()) {
                        continue
                    }
                    // Assumes the logged-in user is non-null; an absent reply count counts from 0.
                    // The reply count and the replier name list are updated in place.
                    commentAdapter.data[index].replyNum = (commentAdapter.data[index].replyNum ?: 0) + 1
                    commentAdapter.data[index].replyUserName?.add(UserInfo.userInfo!!.nickName)
                    // Redraws every row, unlike the like observers, which redraw only the changed
                    // one.
                    commentAdapter.notifyDataSetChanged()
                    break
                }
            }

            // Removes the first row whose id matches, through the adapter so that both the list
            // and the view update.
            getMutableLiveData<String>(requestDeleteCommentKey).observe(this@NewsDetailExcellentCommentActivity) { id ->
                for (data in commentAdapter.data) {
                    if (data.id == id.toLong()) {
                        commentAdapter.remove(data)
                        // The loop ends right after the removal, so iteration never continues over
                        // the list it just changed.
                        break
                    }
                }
            }

            // A new top-level comment is not inserted locally; both the detail and the comment
            // page are reloaded.
            getMutableLiveData<String>(requestCommentNewsKey).observe(this@NewsDetailExcellentCommentActivity) {
                refresh()
            }

            getMutableLiveData<String>(requestCollectNewsKey).observe(this@NewsDetailExcellentCommentActivity) {
                // An empty server message falls back to the default success text.
                val resultMsg = it.ifEmpty { getString(R.string.toast_collect_news_success) }
                resultMsg.showToast()
                // The count is derived from the button's current text, for example "12" becomes
                // "13", so this relies on the text holding the plain integer written by the detail
                // observer.
                findViewById<AppCompatButton>(R.id.collectAction).text =
                    (findViewById<AppCompatButton>(R.id.collectAction).text.toString()
                        .toInt() + 1).toString()
                findViewById<AppCompatButton>(R.id.collectAction).isSelected = true
            }

            // Mirror of the collect result: uses a default message when empty, decrements the
            // button count, say "13" to "12", and clears the selection.
            getMutableLiveData<String>(requestCancelCollectNewsKey).observe(this@NewsDetailExcellentCommentActivity) {
                val resultMsg = it.ifEmpty { getString(R.string.toast_cancel_collect_news_success) }
                resultMsg.showToast()
                findViewById<AppCompatButton>(R.id.collectAction).text =
                    (findViewById<AppCompatButton>(R.id.collectAction).text.toString()
                        .toInt() - 1).toString()
                findViewById<AppCompatButton>(R.id.collectAction).isSelected = false
            }

            // The triple supplies the first, fourth and fifth arguments of shareToQQ, while the
            // title and introduction come from the loaded detail; if no detail is loaded yet,
            // nothing is shared.
            getMutableLiveData<Triple<String, String, Boolean>>(shareNewsInfoToQQKey).observe(this@NewsDetailExcellentCommentActivity) { triple ->
                newsDetailData?.let {
                    this@NewsDetailExcellentCommentActivity.shareToQQ(
                        triple.first,
                        it.title,
                        it.introduction,
                        triple.second,
                        triple.third
                    )
                }
            }

            // The share text is built from a template with the title, which is empty before the
            // detail loads, and the URL sent by the view model.
            getMutableLiveData<String>(shareNewsInfoToWeiBoKey).observe(this@NewsDetailExcellentCommentActivity) { url ->
                val message = WeiboMultiMessage()
                val textObject = TextObject()
                textObject.text = getStringTemplate(
                    R.string.share_news_weibo_template,
                    newsDetailData?.title ?: "",
                    url
                )
                message.textObject = textObject
                shareWeiboHandler.shareMessage(message, false)
            }
        }
    }

    override fun initView() {
        // Dark status-bar mode suits the picture showing at the top; the scroll listener switches
        // modes as the picture leaves.
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        findViewById<RecyclerView>(R.id.commentList).adapter = commentAdapter
        // Opens the input sheet for a top-level comment on the news item.
        findViewById<AppCompatButton>(R.id.commentAction).onClick {
            showCommentBottomSheetView(false)
        }
        findViewById<AppCompatButton>(R.id.collectAction).onClick {
            // The selected state comes from the detail observer and the collect results, so it
            // decides which request is sent.
            if (it.isSelected) {
                viewModel?.requestCancelCollectNews(informationId)
            } else {
                viewModel?.requestCollectNews(informationId)
            }
        }
        findViewById<QMUIConstraintLayout>(R.id.shareAction).onClick {
            showShareBottomSheetView()
        }
        // Passes the whole loaded detail bean to the comment list screen, or shows a toast when
        // nothing has loaded yet.
        findViewById<ImageView>(R.id.goToAllCommentImg).onClick {
            newsDetailData?.let {
                startActivity(
                    Intent(this, CommentListActivity::class.java).putExtras(
                        "newsDetailBean" to it
                    )
                )
            } ?: getString(R.string.toast_news_is_null).showToast()
        }
        // Fade the top bar in as the header picture scrolls away
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            var scrollRatio = abs(verticalOffset) / findViewById<ImageView>(R.id.seriesPicture).height.toFloat()
            // The ratio is how far the bar has scrolled relative to the picture height; for
            // example, an offset of -300 over a 600-pixel picture gives 0.5, which makes the bar
            // background and title half opaque. Only a ratio above 1 switches to a light status
            // bar with a dark arrow, and it is clamped so the alpha stays at most 1. A ratio of
            // exactly 1 takes the other branch.
            if (scrollRatio > 1.0F) {
                QMUIStatusBarHelper.setStatusBarLightMode(this)
                findViewById<ConstraintLayout>(R.id.newsDetailTopBar).findViewById<ImageView>(R.id.goBackImg)
                    .setImageDrawable(getDrawableForId(R.mipmap.left_arrow))
                scrollRatio = 1.0F
            } else {
                QMUIStatusBarHelper.setStatusBarDarkMode(this)
                findViewById<ConstraintLayout>(R.id.newsDetailTopBar).findViewById<ImageView>(R.id.goBackImg)
                    .setImageDrawable(getDrawableForId(R.mipmap.white_left_arrow))
            }
            // White with alpha equal to the ratio, so the bar goes from clear at 0 to solid white
            // at 1.
            findViewById<ConstraintLayout>(R.id.newsDetailTopBar).setBackgroundColor(
                QMUIColorHelper.setColorAlpha(
                    0xFFFFFF,
                    scrollRatio
                )
            )
            findViewById<ConstraintLayout>(R.id.newsDetailTopBar).findViewById<TextView>(R.id.centerTitle).alpha =
                scrollRatio
        })
    }

    /**
     * Runs on every resume, including the first, so this is where the screen's initial load
     * begins.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Two independent requests; their results arrive separately on the detail and comment-page
     * keys.
     */
    private fun refresh() {
        viewModel?.requestNewsDetail(informationId)
        viewModel?.requestCommentList(informationId)
    }

    /**
     * One input sheet serves both new comments and replies; the ids and the name matter only when
     * isReply is true. Each call sets the shadow and send handlers again, so the send action uses
     * this call's mode and ids.
     */
    internal fun showCommentBottomSheetView(
        isReply: Boolean,
        commentId: String = "",
        relevanceId: String = "",
        commenterName: String = ""
    ) {
        findViewById<View>(R.id.shadow).onClick { animatorConstrain(false) }
        val replyLabel = getStringTemplate(R.string.news_reply_comment_template, commenterName)
        findViewById<EditText>(R.id.replyInput).hint = if (isReply) replyLabel else getString(R.string.comment_list_say_something_hint)
        animatorConstrain(true)
        findViewById<ImageView>(R.id.replySendAction).onClick {
            // Text that is empty or only whitespace shows a toast and keeps the sheet open; the
            // trim is used only for this check, and the untrimmed text is sent.
            if (findViewById<EditText>(R.id.replyInput).text.toString().trim().isEmpty()) {
                getString(R.string.toast_please_input_content).showToast()
                return@onClick
            }
            if (isReply) {
                // Sent through haveLoadingViewModel; the outcome arrives later on the reply or
                // comment key.
                haveLoadingViewModel?.requestCommentReply(
                    commentId,
                    findViewById<EditText>(R.id.replyInput).text.toString(),
                    relevanceId
                )
            } else {
                haveLoadingViewModel?.requestCommentNews(
                    findViewById<EditText>(R.id.replyInput).text.toString(),
                    informationId
                )
            }
            // The sheet closes, and its input is cleared, right after the request is sent and
            // before its result arrives.
            animatorConstrain(false)
        }
    }

    private fun showShareBottomSheetView() {
        val bottomView = View.inflate(this, R.layout.news_share_bottom_sheet_layout, null)
        showBottomSheet(bottomView, action = ShareBottomSheetViewBinder(this))
    }

    /**
     * Opens the option sheet for one comment, hiding the keyboard first. The reply option looks up
     * the commenter's nickname in the given list and falls back to an empty name when the id is
     * not found.
     */
    internal fun showOptionBottomSheetView(
        commentId: String,
        relevanceId: String,
        data: List<CommentBean>
    ) {
        showBottomSheet(View.inflate(this, R.layout.bottom_sheet_option, null)) { bottomSheetDialog, view ->
            if (KeyboardUtils.isSoftInputVisible(this)) {
                KeyboardUtils.hideSoftInput(this)
            }
            view.findViewById<Button>(R.id.replyAction).onClick {
                bottomSheetDialog.dismiss()
                showCommentBottomSheetView(
                    true,
                    commentId,
                    relevanceId,
                    viewModel!!.getCommentById(commentId.toLong(), data)?.nickName ?: ""
                )
            }
            // Opens the comment detail screen with both the comment id and this news item's id.
            view.findViewById<Button>(R.id.viewDetailAction).onClick {
                bottomSheetDialog.dismiss()
                startActivity(
                    Intent(
                        this,
                        CommentDetailActivity::class.java
                    ).putExtras("commentId" to commentId, "informationId" to informationId)
                )
            }
            view.findViewById<Button>(R.id.reportAction).onClick {
                bottomSheetDialog.dismiss()
                showReportBottomSheet(commentId)
            }
        }
    }

    /**
     * Sends the label text of the checked radio button as the report reason, together with the
     * comment and news ids.
     */
    private fun showReportBottomSheet(commentId: String) {
        showBottomSheet(View.inflate(this, R.layout.bottom_sheet_report_reason, null)) { bottomSheetDialog, view ->
            val radioGroup = view.findViewById<RadioGroup>(R.id.reportCauseGroup)
            view.findViewById<View>(R.id.confirmBtn).onClick {
                bottomSheetDialog.dismiss()
                viewModel?.requestReportComment(
                    view.findViewById<RadioButton>(radioGroup.checkedRadioButtonId).text.toString(),
                    commentId,
                    informationId
                )
            }
        }
    }

    /**
     * Shows or hides the comment input sheet by re-anchoring it. Showing fades in the shadow and
     * opens the keyboard; hiding clears the input, fades the shadow out and closes the keyboard.
     * Either way the container is raised by translationZ.
     */
    private fun animatorConstrain(isShow: Boolean) {
        if (isShow) {
            QMUIViewHelper.fadeIn(findViewById<View>(R.id.shadow), 300, null, true)
            KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.replyInput))
        } else {
            findViewById<EditText>(R.id.replyInput).setText("")
            QMUIViewHelper.fadeOut(findViewById<View>(R.id.shadow), 300, null, true)
            KeyboardUtils.hideSoftInput(this)
        }
        findViewById<ConstraintLayout>(R.id.newDetailLayout).translationZ = 100.0F
        ConstraintSet().let {
            it.clone(findViewById<ConstraintLayout>(R.id.newDetailLayout))
            // Old constraints are cleared first, so the previous anchor cannot conflict with the
            // new one.
            it.clear(R.id.commentBottomSheetLayout)
            // A width of 0 means match constraints, so with both sides tied to the parent the
            // sheet spans the full width.
            it.constrainWidth(R.id.commentBottomSheetLayout, 0)
            it.constrainHeight(R.id.commentBottomSheetLayout, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            it.connect(
                R.id.commentBottomSheetLayout,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            it.connect(
                R.id.commentBottomSheetLayout,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            // When shown, the sheet's bottom sits on the parent's bottom; when hidden, its top
            // sits there, which places the sheet just below the visible area.
            it.connect(
                R.id.commentBottomSheetLayout,
                if (isShow) ConstraintSet.BOTTOM else ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            it.applyTo(findViewById<ConstraintLayout>(R.id.newDetailLayout))
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.newDetailLayout))
        }
    }

}
