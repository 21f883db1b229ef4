/*
 * Shows the user's system messages as a paged, swipe-to-delete list and keeps the rows in step
 * with the read and delete results from SystemMessageViewModel. Pull-to-refresh and load-more both
 * call requestSystemMessage, and one observer either replaces the list or appends to it, depending
 * on the page number it receives. Tapping a row sends a read request and may open another screen.
 * Read and delete results come back as message id strings, and the observers use each id to find
 * the matching row.
 */
package com.lorvitix.cn.ui.mine.message.system

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.message.MessageBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.ui.list_empty_view.emptyView
import com.lorvitix.cn.ui.mine.inventory.LinearDecoration
import com.lorvitix.cn.ui.mine.inventory.MyInventoryActivity
import com.lorvitix.cn.ui.mine.message.MyMessageActivity
import com.lorvitix.cn.ui.mine.message.MyMessageViewModel
import com.lorvitix.cn.ui.mine.sa_integral.IntegralActivity
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import kotlinx.android.synthetic.main.fragment_system_message.*

class SystemMessageFragment: BaseFragment<SystemMessageViewModel>(R.layout.fragment_system_message, SystemMessageViewModel::class.java) {

    companion object {
        fun newInstance(): SystemMessageFragment {
            return SystemMessageFragment()
        }
    }

    // Comes from the host activity's ViewModelStore, so it is shared with MyMessageActivity, and
    // the fragment must be hosted by that activity or the cast throws. Because it is lazy, it is
    // first resolved when a read result arrives.
    private val activityViewModel by lazy { ViewModelProvider(activity as MyMessageActivity, SavedStateViewModelFactory(BaseApp.application, this)).get(MyMessageViewModel::class.java) }

    // The lazy block reads systemMessageRecyclerView to build the empty view, so the adapter must
    // first be touched after the view exists, which initView does.
    val adapter by lazy {
        SystemMessageAdapter().apply {
            setEmptyView(systemMessageRecyclerView.emptyView(getString(R.string.empty_message_tip), true, R.mipmap.empty_message_img))
            addChildClickViewIds(R.id.content_view, R.id.swipe_right_view)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.content_view -> {
                        // The read request is sent for every tap, before any navigation, and even
                        // when the subtype matches no case below.
                        viewModel?.readSystemMessage("${data[position].id}")
                        // Open the screen that matches the message subtype
                        when (data[position].subtype) {
                            1 -> activity?.startActivity(Intent(activity, MyInventoryActivity::class.java).putExtras())
                            2 -> activity?.startActivity(Intent(activity, IntegralActivity::class.java).putExtras())
                            3 -> activity?.startActivity(Intent(activity, MyInventoryActivity::class.java).putExtras())
                            5 -> activity?.startActivity(Intent(activity, NewsDetailExcellentCommentActivity::class.java).putExtras(
                                    "id" to "${data[position].correlationId}"))
                            6 -> activity?.startActivity(Intent(activity, MyInventoryActivity::class.java).putExtras())
                        }
                    }
                    R.id.swipe_right_view -> {
                        // The dialog covers the wait; the row stays until the delete result
                        // arrives, and the request's end closes the dialog.
                        activity?.showLoadingTipDialog(getString(R.string.toast_requesting))
                        viewModel?.deleteSystemMessage("${data[position].id}")
                    }
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<PageBean<MessageBean>>(requestSystemMessageKey).observe(this@SystemMessageFragment, Observer<PageBean<MessageBean>> {
                // Page 1 replaces the whole list and calls resetNoMoreData, so that load-more
                // works again after an earlier load reached the last page.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    systemMessageRefresh.finishRefresh()
                    systemMessageRefresh.resetNoMoreData()
                } else {
                    adapter.addData(it.array)
                    // The third argument marks no more data. For example, page 3 with totalPageNo
                    // 3 gives true, and load-more stays off until the next refresh.
                    systemMessageRefresh.finishLoadMore(0, true, it.page >= it.totalPageNo)
                }
            })

            getMutableLiveData<String>(deleteSystemMessageKey).observe(this@SystemMessageFragment, Observer<String> { id ->
                run breaking@ {
                    // Scans for the first row whose id matches the returned id, removes it and
                    // stops. If no row matches, the list is left unchanged.
                    adapter.data.indices.forEach {
                        if (id == "${adapter.data[it].id}") {
                            adapter.remove(it)
                            return@breaking
                        }
                    }
                }
            })

            getMutableLiveData<String>(readSystemMessageKey).observe(this@SystemMessageFragment, Observer<String> {
                run breaking@ {
                    adapter.data.forEach { messageBean ->
                        if ("${messageBean.id}" == it) {
                            // The item is changed in place, so the whole list is redrawn. The
                            // host's unread count is then fetched again so that it takes the newly
                            // read message into account.
                            messageBean.ifRead = true
                            adapter.notifyDataSetChanged()
                            activityViewModel.requestNotReadMessageNumber()
                            return@breaking
                        }
                    }
                }
            })

        }
    }

    override fun lazyInitData() {
        systemMessageRefresh.autoRefresh()
    }

    override fun initView() {
        systemMessageRecyclerView.adapter = adapter
        systemMessageRecyclerView.addItemDecoration(LinearDecoration(getDimen(R.dimen.dp_16).toInt()))
        // Refresh calls requestSystemMessage with true and load-more uses the default argument.
        // Both responses arrive at the page observer in initObservable.
        systemMessageRefresh.setOnRefreshListener {
            viewModel?.requestSystemMessage(true)
        }.setOnLoadMoreListener {
            viewModel?.requestSystemMessage()
        }
    }
}
