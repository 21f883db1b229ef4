/*
 * Shows a news item's comments as a paged list under two header views, one with the news details
 * and one with the count and a sort button, and a reply bar at the bottom. initView hooks
 * pull-to-refresh and load-more to the view model's requestCommentList and sends the first
 * request. The view model reports results through LiveData keyed by its request keys: the comment
 * pages and the ids of comments that were liked, unliked, replied to, deleted or posted.
 * initObservable observes these and updates the adapter rows in place. The reply bar has two
 * modes, each rebinding the send button: commenting on the news (resetCommentInput) and replying
 * to one comment (showCommentBottomInput). animatorConstrain slides the bar away or back as the
 * list scrolls, and scaleState records which of the two it last did.
 */
package com.lorvitix.cn.ui.news.comment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.NewDetailBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.extension.showToast
import kotlinx.android.synthetic.main.activity_comment_list.*
import kotlinx.android.synthetic.main.comment_list_header_layout.view.*
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class CommentListActivity :
    BaseActivity<CommentListViewModel>(R.layout.activity_comment_list, CommentListViewModel::class.java) {
    /**
     * 获取从新闻详情传递过来的参数
     */
    internal val newsDetailBean: NewDetailBean by lazy { intent.get<NewDetailBean>("newsDetailBean")!! }
    /**
     * Null when the intent has no sort; 2 marks the sort button selected in the header, and only
     * the first request passes it, since refresh and load-more leave it out.
     */
    private val sort: Int? by lazy { intent.get<Int>("sort") }
    /**
     * The adapter is built on first use; the shared IntRef is the like flag, 1 while a like or
     * cancel-like request is pending, and the lambda looks up viewModel on each click instead of
     * capturing it now.
     */
    private val commentListAdapter: CommentListAdapter by lazy {
        val likeCommentLock = Ref.IntRef()
        CommentListAdapter().apply {
            // Taps on these four ids go to the child listener; a tap anywhere else on a row goes
            // to the item listener, which opens the options sheet.
            addChildClickViewIds(R.id.deleteCommentAction, R.id.goodCommentAction, R.id.replyCommentAction, R.id.goToChildComment)
            setOnItemClickListener(CommentListAdapterItemClickListener(this, this@CommentListActivity))
            setOnItemChildClickListener(
                CommentListAdapterItemChildClickListener(this, likeCommentLock, this@CommentListActivity) { viewModel }
            )
        }
    }
    /**
     * True while the reply bar is pushed below rootLayout (hidden), false while it is shown; only
     * animatorConstrain flips it.
     */
    var scaleState = false

    /**
     * isVisible is ignored and false is passed up; the title is set on both bars, and
     * commentListTopBar gets the status bar height plus the dp_45 dimension, e.g. 72 px + 135 px =
     * 207 px.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.comment_list)
        super.initTitleBarLayout(false)
        commentListTopBar.setLayoutHeight(getStatusBarHeight() + getDimen(R.dimen.dp_45).toInt())
        commentListTopBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.comment_list)
        commentListTopBar.findViewById<ImageView>(R.id.goBackImg).onClick {
            finish()
        }
    }

    override fun initObservable() {
        // With no view model nothing is observed and no list updates arrive.
        viewModel?.run {
            /*评论列表*/
            getMutableLiveData<PageBean<CommentBean>>(requestNewsCommentKey).observe(this@CommentListActivity, Observer { it ->
                commentListAdapter.headerLayout?.findViewById<TextView>(R.id.allCommentNumber)?.text =
                    "${getStringTemplate(
                        R.string.comment_list_all_comment_number_template,
                        it!!.total
                    )}"
                // The third argument marks no more data once the last page is reached, e.g. page 3
                // of totalPageNo 3 stops further load-more.
                commentListRefreshLayout.finishLoadMore(0, true, it.page >= it.totalPageNo)
                when {
                    // Page 1 (first load, refresh or re-fetch after posting) replaces the rows;
                    // every later page is appended.
                    it.page == 1 -> {
                        commentListAdapter.setNewData(it.array)
                        commentListRefreshLayout.finishRefresh(true)
                        when {
                            // Load-more is re-enabled only when there is a second page; with a
                            // single page the no-more flag set above stays on.
                            it.totalPageNo > 1 -> {
                                commentListRefreshLayout.resetNoMoreData()
                            }
                        }
                    }
                    else -> {
                        commentListAdapter.addData(it.array)
                    }
                }
            })
            /*点赞评论*/
            getMutableLiveData<String>(requestLikeCommentListKey).observe(this@CommentListActivity, Observer {
                // The payload is the comment id as a decimal string; the first matching row is
                // updated, and the adapter position skips the two header views, so data index 0 is
                // position 2.
                commentListAdapter.apply {
                    for (index in 0 until this.data.size) {
                        if (this.data[index].id == it.toLong()) {
                            this.data[index].ifLike = true
                            this.data[index].like++
                            notifyItemChanged(this.headerLayoutCount + index)
                            break
                        }
                    }
                }
            })
            /*取消点赞评论*/
            getMutableLiveData<String>(requestCancelLikeCommentListKey).observe(this@CommentListActivity, Observer {
                // Same lookup as for a like, but the row is unliked and its count is decremented.
                commentListAdapter.apply {
                    for (index in 0 until this.data.size) {
                        if (this.data[index].id == it.toLong()) {
                            this.data[index].ifLike = false
                            this.data[index].like--
                            notifyItemChanged(this.headerLayoutCount + index)
                            break
                        }
                    }
                }
            })
            /*回复评论*/
            getMutableLiveData<String>(requestReplyCommentListKey).observe(this@CommentListActivity, Observer {
                commentListAdapter.apply {
                    for (index in 0 until this.data.size) {
                        if (this.data[index].id == it.toLong()) {
                            // An absent reply count counts from 0 and an absent name list stays
                            // absent; a user must be logged in, or this throws. The whole list is
                            // redrawn, not just the row.
                            this.data[index].replyNum = (this.data[index].replyNum ?: 0) + 1
                            this.data[index].replyUserName?.add(UserInfo.userInfo!!.nickName)
                            commentListAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                }
            })
            /*删除自己的评论*/
            getMutableLiveData<String>(requestDeleteCommentListKey).observe(this@CommentListActivity, Observer {
                // The loop stops right after removing, so it never keeps iterating the list it
                // just changed; an id that matches no row changes nothing.
                for (commentBean in commentListAdapter.data) {
                    if (commentBean.id == it.toLong()) {
                        commentListAdapter.remove(commentBean)
                        break
                    }
                }
            })
            /*发表评论*/
            getMutableLiveData<String>(requestCommentNewsListKey).observe(this@CommentListActivity, Observer {
                // A new comment is not inserted locally; the list is reloaded from page 1, so it
                // appears where the server places it, without the sort value.
                viewModel?.requestCommentList(newsDetailBean.id.toString(), refresh = true)
            })
        }
    }

    override fun initView() {
        // Any non-zero keyboard height fades the shadow in; tapping the shadow fades it out and
        // closes the keyboard.
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height != 0) {
                QMUIViewHelper.fadeIn(shadowView, 200, null, true)
            }
        }
        shadowView.onClick {
            QMUIViewHelper.fadeOut(it, 200, null, true)
            KeyboardUtils.hideSoftInput(this)
        }
        // This puts the bar in comment mode; the send button is bound only if the hint differs
        // from the default hint.
        resetCommentInput()
        // The news header is added before the count/sort header, and the page observer finds
        // allCommentNumber in this combined header area.
        commentListAdapter.addHeaderView(getNewsInfoHeaderView())
        commentListAdapter.addHeaderView(getHeaderView())
        commentListRefreshLayout.setOnRefreshListener { viewModel?.requestCommentList(newsDetailBean.id.toString(), refresh = true) }
        commentListRefreshLayout.setOnLoadMoreListener { viewModel?.requestCommentList(newsDetailBean.id.toString()) }
        commentDetailRecyclerView.adapter = commentListAdapter
        viewModel?.requestCommentList(newsDetailBean.id.toString(), sort, true)
        commentDetailRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                when {
                    // Scrolls larger than 5 px per callback count; dy > 0 hides the bar and dy < 0
                    // shows it. Either way the bar returns to comment mode, which drops a
                    // half-typed reply but keeps a half-typed comment.
                    abs(dy) > 5 -> {
                        when {
                            KeyboardUtils.isSoftInputVisible(this@CommentListActivity) -> {
                                KeyboardUtils.hideSoftInput(this@CommentListActivity)
                            }
                        }
                        // true：隐藏;
                        animatorConstrain(dy > 0)
                        resetCommentInput()
                    }
                }
            }
        })
    }

    /**
     * 获取新闻信息的头部
     */
    private fun getNewsInfoHeaderView(): View {
        // issueTime is epoch millis shown as yyyy-MM-dd HH:mm; the date, like and share views have
        // their own click actions, and a tap elsewhere on this header closes the screen.
        return View.inflate(this, R.layout.comment_list_news_info_header_layout, null)
            .apply {
                findViewById<ImageView>(R.id.excellentCommentIcon).loadImage(
                    url = newsDetailBean.coverUrl,
                    placeholder = R.mipmap.apply_prize_list_placeholder
                )
                findViewById<TextView>(R.id.excellentCommentTitle).text = newsDetailBean.title
                findViewById<TextView>(R.id.excellentCommentSubtitle).also {
                    it.text = newsDetailBean.introduction
                }
                findViewById<TextView>(R.id.newsTime).text =
                    TimeUtils.millis2String(newsDetailBean.issueTime, "yyyy-MM-dd HH:mm")
                findViewById<TextView>(R.id.newsTime).onClick(block = NewsInfoHeaderDateAction)
                findViewById<TextView>(R.id.thumbConsentAction).text = newsDetailBean.like.toString()
                findViewById<TextView>(R.id.thumbConsentAction).onClick(block = NewsInfoHeaderLikeAction)
                findViewById<TextView>(R.id.shareAction).text = newsDetailBean.shareNum.toString()
                findViewById<TextView>(R.id.shareAction).onClick(block = NewsInfoHeaderShareAction)
                onClick { finish() }
            }
    }

    /**
     * 获取头部
     */
    private fun getHeaderView(): View {
        return View.inflate(this, R.layout.comment_list_header_layout, null)
            .apply {
                sortAction.onClick(block = HeaderSortAction(this@CommentListActivity, sortAction))
                // Only sort == 2 changes the button here; the HeaderSortAction bound above
                // receives the button so it can change it later.
                if (sort == 2) sortAction.run { isSelected = true; setText(R.string.comment_list_sort_last) }
            }
    }

    /**
     * 操作菜单的底部弹框
     */
    internal fun showOptionMenuBottomSheetView(commentId: String, relevanceId: String, data: MutableList<CommentBean>? = null) {
        // The comment id and relevance id are passed as given; the row listener passes the same id
        // for both, together with the adapter's list.
        showBottomSheet(
            View.inflate(this, R.layout.operate_menu_bottom_sheet_layout, null),
            action = OptionMenuBottomSheetAction(this, commentId, relevanceId, data)
        )
    }

    /**
     * 举报原因的bottom sheet
     */
    internal fun showReportBottomSheet(commentId: String) {
        showBottomSheet(
            View.inflate(this, R.layout.report_cause_submit_bottom_sheet_layout, null),
            action = ReportBottomSheetAction(this, commentId)
        )
    }

    /**
     * Switches the bar to reply mode: shows the bar, sets a hint with the commenter's name, opens
     * the keyboard and rebinds send to requestCommentReply.
     */
    internal fun showCommentBottomInput(commentId: String, relevanceId: String, commenterName: String) {
        /*变形的文字显示*/
        val replyLabel =
            getStringTemplate(R.string.news_reply_comment_template, commenterName)
        /*输入框变形*/
        animatorConstrain(false)
        /*设置隐藏文字*/
        replyInput.hint = replyLabel
        /*展示软键盘*/
        KeyboardUtils.showSoftInput(replyInput)
        /*重置发送*/
        replySendAction.onClick {
            // The reply text is read before resetCommentInput, because that call clears the field
            // and rebinds send back to comment mode, since the hint is still the reply label.
            viewModel?.requestCommentReply(commentId, replyInput.text.toString(), relevanceId)
            resetCommentInput()
            KeyboardUtils.hideSoftInput(it)
            QMUIViewHelper.fadeOut(shadowView, 200, null, true)
        }
    }

    /*展开并写评论
    * */
    private fun resetCommentInput() {
        // The hint tells the modes apart: a default hint means the bar is already in comment mode,
        // so typed text and the binding are kept; any other hint is cleared and rebound.
        val hint = getString(R.string.comment_list_say_something_hint)
        when (replyInput.hint != hint) {
            true -> {
                replyInput.setText("")
                replyInput.hint = getString(R.string.comment_list_say_something_hint)
                replySendAction.onClick {
                    // Empty input only shows a toast, and the keyboard and shadow stay.
                    when (replyInput.text.toString().isNotEmpty()) {
                        true -> {
                            viewModel?.requestCommentNews(
                                replyInput.text.toString(),
                                newsDetailBean.id.toString()
                            )
                            KeyboardUtils.hideSoftInput(this)
                            QMUIViewHelper.fadeOut(shadowView, 200, null, true)
                            replyInput.setText("")
                        }
                        else -> {
                            getString(R.string.toast_please_input_content).showToast()
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /*
    * 约束动画
    * */
    private fun animatorConstrain(isPutUp: Boolean) {
        // Repeated scroll callbacks in the same direction return here, so the transition runs only
        // when the bar's state changes.
        if (scaleState == isPutUp) {
            return
        }
        ConstraintSet().apply {
            clone(commentListLayout)
            // All of replyLayout's constraints are removed first; width 0 then stretches it
            // between the start and end of rootLayout, with a dp_11 margin on each side.
            clear(R.id.replyLayout)
            constrainWidth(R.id.replyLayout, 0)
            constrainHeight(R.id.replyLayout, ViewGroup.LayoutParams.WRAP_CONTENT)
            connect(
                R.id.replyLayout,
                ConstraintSet.START,
                R.id.rootLayout, ConstraintSet.START,
                getDimen(R.dimen.dp_11).toInt()
            )
            connect(
                R.id.replyLayout,
                ConstraintSet.END,
                R.id.rootLayout, ConstraintSet.END,
                getDimen(R.dimen.dp_11).toInt()
            )
            when {
                // Hidden: the bar's top is pinned dp_16 below rootLayout's bottom, off its lower
                // edge; shown: the bar's bottom sits dp_16 above it.
                isPutUp -> {
                    connect(R.id.replyLayout, ConstraintSet.TOP, R.id.rootLayout, ConstraintSet.BOTTOM, getDimen(R.dimen.dp_16).toInt())
                }
                else -> {
                    connect(R.id.replyLayout, ConstraintSet.BOTTOM, R.id.rootLayout, ConstraintSet.BOTTOM, getDimen(R.dimen.dp_16).toInt())
                }
            }
            applyTo(commentListLayout)
            TransitionManager.beginDelayedTransition(commentListLayout)
            // The early return guarantees scaleState differed from isPutUp, so flipping it leaves
            // scaleState equal to isPutUp.
            scaleState = !scaleState
        }
    }
}
