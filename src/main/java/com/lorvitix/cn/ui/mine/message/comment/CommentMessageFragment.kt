/*
 * Shows a paged list of comment messages with pull-to-refresh, load-more, per-item deletion and
 * navigation to the comment's detail screen. initView attaches the adapter, asks the view model
 * for the first page and wires refresh to request with true and load-more to request with false.
 * initObservable listens to two LiveData keys on the view model. Page results either replace or
 * extend the adapter's data. Delete results remove matching rows. The adapter's lazy setup reads
 * the RecyclerView from getView()!!, so it must not be touched before the fragment's view exists.
 */
package com.lorvitix.cn.ui.mine.message.comment

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.list_empty_view.emptyView
import com.lorvitix.cn.ui.mine.inventory.LinearDecoration
import com.lorvitix.cn.ui.news.comment.detail.CommentDetailActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import android.content.Intent

class CommentMessageFragment :
    BaseFragment<CommentMessageViewModel>(R.layout.fragment_comment_message, CommentMessageViewModel::class.java){

    companion object {
        fun newInstance() = CommentMessageFragment()
    }

    /**
     * Built on first access, which happens in initView or when an observer fires, and both need
     * the inflated view.
     */
    val adapter: CommentMessageAdapter by lazy {
        val recyclerView = getView()!!.findViewById<RecyclerView>(R.id.commentMessageRecyclerView)
        CommentMessageAdapter().apply {
            setEmptyView(
                emptyView(
                    recyclerView,
                    getString(R.string.empty_message_tip),
                    true,
                    R.mipmap.empty_message_img
                )
            )
            addChildClickViewIds(R.id.deleteReply)
            // Deleting goes through a confirmation dialog and only asks the view model to delete.
            // The row is removed later, when the delete result arrives through
            // deleteCommentMessageKey.
            setOnItemChildClickListener { _, _, position ->
                activity?.showDefaultDialog(
                    getString(R.string.dialog_delete_message_tip),
                    confirmBlock = {
                        viewModel?.deleteCommentMessage(data[position].id.toString())
                    })
            }
            // The detail screen is opened with the message's correlationId under "commentId", not
            // with the message's own id.
            setOnItemClickListener { _, _, position ->
                activity?.startActivity(
                    Intent(activity, CommentDetailActivity::class.java).putExtras(
                        "commentId" to data[position].correlationId.toString()
                    )
                )
            }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            // The third argument to finishLoadMore marks that there is no more data once the
            // current page reaches the total. For example, page 3 of 3 stops further load-more
            // requests.
            getMutableLiveData<PageBean<MessageBean>>(requestCommentMessageKey).observe(this@CommentMessageFragment, Observer<PageBean<MessageBean>> { pageBean ->
                getView()!!.findViewById<SmartRefreshLayout>(R.id.commentMessageRefresh).finishLoadMore(
                    0, true,
                    pageBean.page >= pageBean.totalPageNo
                )
                // A page-1 result counts as a fresh load, so it replaces the list and ends the
                // refresh animation. Any later page is appended instead.
                if (pageBean.page == 1) {
                    adapter.setNewData(pageBean.array)
                    getView()!!.findViewById<SmartRefreshLayout>(R.id.commentMessageRefresh).finishRefresh()
                } else {
                    adapter.addData(pageBean.array)
                }
            })

            // The emitted id is compared with each row's id as a string, and every row that
            // matches is removed, not just the first.
            getMutableLiveData<String>(deleteCommentMessageKey).observe(this@CommentMessageFragment, Observer<String> { id ->
                // Walk backwards so removing an item doesn't disturb the remaining indices
                for (index in adapter.data.indices.reversed()) {
                    if (id == adapter.data[index].id.toString()) adapter.remove(index)
                }
            })
        }
    }

    override fun initView() {
        getView()!!.findViewById<RecyclerView>(R.id.commentMessageRecyclerView).adapter = adapter
        getView()!!.findViewById<RecyclerView>(R.id.commentMessageRecyclerView).addItemDecoration(
            LinearDecoration(
                getDimen(R.dimen.dp_16).toInt()
            )
        )
        // The first load uses the same request as pull-to-refresh, so both land in the page-1
        // replace path.
        viewModel?.requestCommentMessage(true)
        getView()!!.findViewById<SmartRefreshLayout>(R.id.commentMessageRefresh).setOnRefreshListener {
            viewModel?.requestCommentMessage(true)
        }.setOnLoadMoreListener {
            viewModel?.requestCommentMessage(false)
        }
    }

}
