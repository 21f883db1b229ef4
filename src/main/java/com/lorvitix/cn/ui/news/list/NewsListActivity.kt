/*
 * Shows the news list with pull-to-refresh, load-more paging, and a tap that opens an item's
 * detail screen. initView sends the first request and wires the RecyclerView, the adapter and the
 * refresh layout's listeners. initObservable listens for page results from the view model under
 * requestNewsListKey. Page 1 replaces the adapter data, and any later page is appended.
 */
package com.lorvitix.cn.ui.news.list

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.mine.inventory.LinearDecoration
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras

/**
 *@ClassName: NewsListActivity
 *@Description: 资讯-资讯列表
 */
class NewsListActivity :
    BaseActivity<NewsListViewModel>(R.layout.activity_news_list_acitivty, NewsListViewModel::class.java) {

    val adapter: NewsListAdapter by lazy {
        NewsListAdapter()
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true to the base class whatever value the caller gives, so the title bar is
        // always shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.tab_news)
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).observe(this@NewsListActivity, Observer<PageBean<NewsDataBean>> {
                // Page 1 comes from the first load or a pull-to-refresh, so the old rows are
                // dropped and the refresh animation is stopped.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
                // The third argument reports that no more data is left once page reaches
                // totalPageNo. For example, page 3 of 3 disables further load-more. The 500 is a
                // delay in milliseconds.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(
                    500,
                    true,
                    it.page >= it.totalPageNo
                )
            })
        }
    }

    override fun initView() {
        viewModel?.requestNewsList(true)
        findViewById<RecyclerView>(R.id.newsListRecyclerView).addItemDecoration(
            LinearDecoration(
                getDimen(R.dimen.dp_24).toInt()
            )
        )
        findViewById<RecyclerView>(R.id.newsListRecyclerView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A refresh calls requestNewsList(true), as initView does, while load-more calls it
            // without the argument.
            viewModel?.requestNewsList(true)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel?.requestNewsList()
        }
        // Passes the tapped item's id as a string extra under the key "id" to the detail screen.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as NewsDataBean
            startActivity(
                Intent(this, NewsDetailExcellentCommentActivity::class.java)
                    .putExtras("id" to item.id.toString())
            )
        }
    }
}
