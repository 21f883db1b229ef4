/*
 * Shows one comment with its paged replies and a bottom reply bar. User actions call request
 * methods on the view model. Results come back as LiveData values under fixed keys, and the
 * observers in initObservable update the header views and the adapter rows. commentInfo is the
 * shared state: the comment-detail observer writes it, and the header builder and the
 * parent-comment like observers read it with !!, so they depend on a detail response having
 * arrived first. The send button is rebound whenever the input switches between replying to the
 * parent comment and replying to a chosen reply.
 */
package com.lorvitix.cn.ui.news.comment.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.view.isGone
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.news.CommentBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.news.ReplyBean
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStatusBarHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.setLayoutHeight
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.log.XLog
import kotlinx.android.synthetic.main.activity_comment_detail.*
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

class CommentDetailActivity :
    BaseActivity<CommentDetailViewModel>(R.layout.activity_comment_detail, CommentDetailViewModel::class.java) {

    /**
     * Stays null until the requestCommentDetailKey observer stores a response; replyHeaderView
     * falls back to 0 replies while it is null.
     */
    var commentInfo: CommentBean? = null

    /**
     * likeCommentLock is one variable shared by every row. While any reply's like or unlike
     * request is pending, taps on all rows' like buttons are ignored until the request's callback
     * sets it back to 0.
     */
    val adapter: CommentDetailViewAdapter by lazy {
        CommentDetailViewAdapter().apply {
            // 点赞请求返回前屏蔽重复点击
            var likeCommentLock = 0
            addChildClickViewIds(R.id.deleteReplyAction, R.id.goodCommentAction, R.id.replyAction)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.deleteReplyAction -> {
                        this@CommentDetailActivity.showDefaultDialog(
                            this@CommentDetailActivity.getString(R.string.dialog_delete_comment_tip)
                        ) {
                            // Only the request is sent here; the row is removed later, when the
                            // requestDeleteReplyKey observer receives the deleted id.
                            viewModel?.requestDeleteOwnComment(data[position].id.toString())
                        }
                    }
                    R.id.goodCommentAction -> {
                        if (likeCommentLock == 1) return@setOnItemChildClickListener
                        likeCommentLock = 1
                        // The button's selected state chooses the request: a selected button sends
                        // an unlike, an unselected one sends a like.
                        if (view.isSelected) {
                            viewModel?.requestCancelLikeThisComment(data[position].id.toString()) {
                                likeCommentLock = 0
                            }
                        } else {
                            viewModel?.requestLikeThisComment(data[position].id.toString()) {
                                likeCommentLock = 0
                            }
                        }
                    }
                    R.id.replyAction -> {
                        // Replies to a reply: the parent commentId stays the target, the row's id
                        // becomes the relevance id, and the row's nickname fills the input hint.
                        showCommentBottomInput(
                            commentId!!, data[position].id.toString(),
                            data[position].nickName
                        )
                    }
                }
            }
            // Tapping anywhere on a row, rather than on one of its child buttons, opens the option
            // sheet, passing whether the reply is the user's own.
            setOnItemClickListener { _, _, position ->
                showOptionBottomSheetView(
                    data[position].ifOwn,
                    commentId!!,
                    data[position]
                )
            }
        }
    }

    /**
     * The sort button is hidden here. The count starts from the detail's replyNum, or 0 if no
     * detail has arrived, and every loaded reply page overwrites it with that page's total.
     */
    val replyHeaderView: View by lazy {
        View.inflate(this, R.layout.comment_list_header_layout, null).apply {
            this.tag = "getAllReplyHeaderView"
            findViewById<TextView>(R.id.sortAction).apply {
                isGone = true
            }
            findViewById<TextView>(R.id.allComment).text = getStringTemplate(
                R.string.comment_list_all_reply_number_template,
                commentInfo?.replyNum ?: 0
            )
        }
    }

    /**
     * False while the reply bar's bottom is anchored above the root's bottom; true once
     * animatorConstrain has moved its top to the root's bottom edge.
     */
    private var scaleState = false

    /**
     * Read with !! wherever it is used, so the activity expects a "commentId" extra.
     */
    internal val commentId by lazy {
        intent.get("commentId") as String?
    }

    internal val informationId by lazy {
        intent.get("informationId") as String? ?: ""
    }

    /**
     * Inflated once and refilled on every detail response, so the like observers can reach the
     * same widgets by id.
     */
    val commentInfoView: View by lazy {
        View.inflate(this, R.layout.comment_detail_header_layout, null)
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes false to the base class, whatever the caller asked for, and sizes this
        // screen's own bar as status bar height plus 45dp.
        super.initTitleBarLayout(false)

        commentDetailTopBar.setLayoutHeight(getStatusBarHeight() + getDimen(R.dimen.dp_45).toInt())
        commentDetailTopBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.comment_detail)
        commentDetailTopBar.findViewById<ImageView>(R.id.goBackImg).onClick {
            finish()
        }
    }

    override fun initObservable() {
        viewModel?.run {
            // Page 1 replaces the list and clears the no-more-data flag; later pages are appended.
            // With totalPageNo 3, loading page 2 leaves load-more enabled, and page 3 marks no
            // more data.
            getMutableLiveData<PageBean<ReplyBean>>(requestReplyListKey).observe(this@CommentDetailActivity, Observer<PageBean<ReplyBean>> {
                replyHeaderView.findViewById<TextView>(R.id.allComment)
                    .text = getStringTemplate(R.string.comment_list_all_reply_number_template, it.total)
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    commentDetailRefreshLayout.resetNoMoreData()
                    commentDetailRefreshLayout.finishRefresh()
                } else {
                    adapter.addData(it.array)
                    commentDetailRefreshLayout.finishLoadMore(0, true, it.page >= it.totalPageNo)
                }
            })
            getMutableLiveData<String>(requestLikeCommentDetailKey).observe(this@CommentDetailActivity, Observer<String> {
                // The emitted id decides the target: the parent comment's header or a reply row.
                if (it == commentId!!) {
                    commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).apply {
                        // commentInfo itself is not changed, so the count comes from the last
                        // fetched detail: like 7 with ifLike false shows 8, while ifLike true
                        // shows 7 unchanged.
                        text = if (!commentInfo!!.ifLike)
                            (commentInfo!!.like + 1).toString()
                        else
                            commentInfo!!.like.toString()
                    }
                    commentInfoView.findViewById<ImageView>(R.id.goodCommentAction).apply {
                        isSelected = true
                    }
                } else {
                    // Only the first row with a matching id is updated in place, and then the
                    // whole list is redrawn.
                    for (i in 0 until adapter.data.size) {
                        if (adapter.data[i].id.toString() == it) {
                            adapter.data[i].ifLike = true
                            adapter.data[i].like++
                            adapter.notifyDataSetChanged()
                            break
                        }
                    }
                }

            })
            getMutableLiveData<String>(requestCancelLikeCommentDetailKey).observe(this@CommentDetailActivity, Observer<String> {
                if (it == commentId!!) {
                    commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).apply {
                        // Mirrors the like case: like 8 with ifLike true shows 7, while ifLike
                        // false leaves 8.
                        text = if (commentInfo!!.ifLike)
                            (commentInfo!!.like - 1).toString()
                        else
                            commentInfo!!.like.toString()
                    }
                    commentInfoView.findViewById<ImageView>(R.id.goodCommentAction).apply {
                        isSelected = false
                    }
                } else {
                    for (i in 0 until adapter.data.size) {
                        if (adapter.data[i].id.toString() == it) {
                            adapter.data[i].ifLike = false
                            adapter.data[i].like--
                            adapter.notifyDataSetChanged()
                            break
                        }
                    }
                }
            })
            getMutableLiveData<String>(requestDeleteReplyKey).observe(this@CommentDetailActivity, Observer<String> {
                for (i in 0 until adapter.data.size) {
                    // Row ids are Long, so the emitted string is parsed before comparing; a
                    // non-numeric string would throw here.
                    if (adapter.data[i].id == it.toLong()) {
                        adapter.remove(i)
                        break
                    }
                }
            })

            getMutableLiveData<String>(requestCommentReplyKey).observe(this@CommentDetailActivity, Observer<String> {
                (
                        if (it.isEmpty()) getString(R.string.toast_reply_success) else it
                        ).showToast()
                // Reloads from page 1 so the new reply appears in the list.
                viewModel?.requestReplyPager(commentId!!, true)
            })

            getMutableLiveData<CommentBean>(requestCommentDetailKey).observe(this@CommentDetailActivity, Observer<CommentBean> {
                commentInfo = it
                adapter.run {
                    // Removing and re-adding at index 0 keeps the parent comment above the
                    // reply-count header, even though a detail arrives on every resume.
                    removeHeaderView(commentInfoView)
                    addHeaderView(getCommentInfoHeaderView(), 0)
                }
            })
        }
    }


    override fun initView() {
        // Any non-zero keyboard height fades in the shadow overlay; tapping the overlay hides both
        // the overlay and the keyboard.
        KeyboardUtils.registerSoftInputChangedListener(this) {
            if (it != 0)
                QMUIViewHelper.fadeIn(shadowView, 200, null, true)
        }
        shadowView.run {
            onClick {
                QMUIViewHelper.fadeOut(shadowView, 200, null, true)
                KeyboardUtils.hideSoftInput(this@CommentDetailActivity)
            }
        }
        // Binds the default send action before the user can type.
        resetCommentInput()
        commentDetailRefreshLayout.run {
            setOnRefreshListener {
                viewModel?.requestReplyPager(commentId!!, true)
            }.setOnLoadMoreListener {
                viewModel?.requestReplyPager(commentId!!)
            }
            // Starts a refresh, which runs the refresh listener and requests page 1 of the
            // replies.
            autoRefresh()
        }

        adapter.addHeaderView(replyHeaderView)
        replyRecyclerView.adapter = adapter
        replyRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                when {
                    // Movements of 5px or less are ignored. Scrolling with dy > 0 moves the bar
                    // down to the root's bottom edge, and dy < 0 brings it back. Scrolling also
                    // drops reply-to-reply mode, clearing any text typed in that mode.
                    dy.absoluteValue > 5 -> {
                        if (KeyboardUtils.isSoftInputVisible(this@CommentDetailActivity)) {
                            KeyboardUtils.hideSoftInput(this@CommentDetailActivity)
                        }
                        XLog.d("滚动", "dy$dy")
                        animatorConstrain(dy > 0)

                        resetCommentInput()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the header is refetched after returning from other screens.
        viewModel?.requestCommentDetail(commentId!!)
    }


    /**
     * 弹出底部评论输入框
     * @param commentId 当前进行评论的评论评论id
     * @param relevanceId 关联的回复id
     * @param commenterName 当前回复评论的昵称
     */
    internal fun showCommentBottomInput(commentId: String, relevanceId: String, commenterName: String) {
        val replyArg = getStringTemplate(R.string.news_reply_comment_template, commenterName)
        // Makes sure the bar is in its raised position before the keyboard opens.
        animatorConstrain(false)
        replyInput.hint = replyArg
        KeyboardUtils.showSoftInput(replyInput)
        // Replaces the send action with one bound to this reply. After sending, resetCommentInput
        // sees the reply hint, clears the text and restores the default action.
        replySendAction.onClick {
            if (replyInput.text.toString().isNotEmpty()) {

                viewModel?.requestCommentReply(
                    commentId,
                    replyInput.text.toString(),
                    relevanceId
                )
                resetCommentInput()
                KeyboardUtils.hideSoftInput(it)
                QMUIViewHelper.fadeOut(shadowView, 200, null, true)
            } else getString(R.string.toast_please_input_content).showToast()
        }
    }


    private fun resetCommentInput() {
        // Acts only when the hint differs from the default, so the many calls from scrolling
        // neither clear text typed in default mode nor rebind the button.
        val commentHintArg = getString(R.string.comment_list_say_something_hint)
        if (replyInput.hint != commentHintArg) {
            replyInput.setText("")
            replyInput.hint = getString(R.string.comment_list_say_something_hint)
            replySendAction.onClick {
                if (replyInput.text.toString().isNotEmpty()) {
                    // Default mode replies to the parent comment itself, so its id is passed both
                    // as the comment id and as the relevance id.
                    viewModel?.requestCommentReply(
                        commentId!!,
                        replyInput.text.toString(),
                        commentId!!
                    )
                    KeyboardUtils.hideSoftInput(it)
                    QMUIViewHelper.fadeOut(shadowView, 200, null, true)
                    replyInput.setText("")
                } else getString(R.string.toast_please_input_content).showToast()
            }
        }
    }


    /**
     * 底部列表操作弹窗展示
     * @param ifOwn 判断是否为自己的评论
     * @param commentId 父级评论id
     * @param relevance 当前操作的回复
     */
    internal fun showOptionBottomSheetView(ifOwn: Boolean, commentId: String, relevance: ReplyBean) {
        val optionView =
            View.inflate(this, R.layout.operate_menu_bottom_sheet_layout, null)
        // optionBottomSheetAction returns a function, which is called at once with the dialog and
        // its inflated view.
        showBottomSheet(optionView) { dialog, view ->
            optionBottomSheetAction(this, commentId, relevance, ifOwn)(dialog, view)
        }
    }

    internal fun showReportBottomSheet(commentId: String) {
        val reportView = View.inflate(this, R.layout.report_cause_submit_bottom_sheet_layout, null)
        // Works like the option sheet, with reportBottomSheetAction building the handler for this
        // comment.
        showBottomSheet(reportView) { dialog, view ->
            reportBottomSheetAction(this, commentId)(dialog, view)
        }
    }

    // 根据滚动方向将回复输入框移到底部上方或下方
    private fun animatorConstrain(isPutUp: Boolean) {
        // Returns early when the bar is already in the requested position, so consecutive scroll
        // events in one direction do not rebuild the constraints.
        if (scaleState == isPutUp) {
            return
        }
        val set = ConstraintSet()
        set.clone(commentReplyRootLayout)
        // Every constraint on the bar is cleared and rebuilt: its width is 0, so it spans between
        // the root's start and end with 11dp margins, and only the vertical anchor changes.
        set.clear(R.id.replyLayout)
        set.constrainWidth(R.id.replyLayout, 0)
        set.constrainHeight(R.id.replyLayout, ConstraintSet.WRAP_CONTENT)
        set.connect(R.id.replyLayout, START, R.id.rootLayout, START, getDimen(R.dimen.dp_11).toInt())
        set.connect(R.id.replyLayout, END, R.id.rootLayout, END, getDimen(R.dimen.dp_11).toInt())
        set.connect(
            R.id.replyLayout,
            if (isPutUp) TOP else BOTTOM,
            R.id.rootLayout,
            BOTTOM,
            getDimen(R.dimen.dp_16).toInt()
        )
        set.applyTo(commentReplyRootLayout)
        TransitionManager.beginDelayedTransition(commentReplyRootLayout)
        // After the guard, scaleState always differs from isPutUp, so toggling it makes the two
        // equal.
        scaleState = !scaleState
    }

    private fun getCommentInfoHeaderView(): View {
        // Requires commentInfo to be set; it is called only from the detail observer, right after
        // that observer stores the response.
        commentInfoView.findViewById<ImageView>(R.id.goodCommentAction).isSelected = commentInfo!!.ifLike
        commentInfoView.findViewById<ImageView>(R.id.commentIcon)
            .loadImage(this, commentInfo!!.headImgUrl, placeholder = R.mipmap.default_avatar)
        commentInfoView.findViewById<TextView>(R.id.commentName).text = commentInfo!!.nickName
        commentInfoView.findViewById<TextView>(R.id.commentTime).text =
            TimeUtils.millis2String(commentInfo!!.createdAt, "yyyy-MM-dd HH:mm")
        commentInfoView.findViewById<TextView>(R.id.goodCommentNumber).text = commentInfo!!.like.toString()
        commentInfoView.findViewById<TextView>(R.id.commentContent).text = commentInfo!!.content

        // Each rebuild creates a new lock, held in a mutable box, which is handed to
        // commentInfoLikeAction together with the clicked view.
        val likeCommentLock = Ref.IntRef()
        likeCommentLock.element = 0
        commentInfoView.findViewById<ImageView>(R.id.goodCommentAction)
            .onClick {
                commentInfoLikeAction(this, likeCommentLock, it)
            }
        return commentInfoView
    }
}
