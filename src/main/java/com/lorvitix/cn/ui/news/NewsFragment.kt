/*
 * Shows a paged list of news cards. Pull-to-refresh and load-more ask NewsListViewModel for a
 * page: refresh passes true, and load-more passes nothing. The observer on requestNewsListKey puts
 * each page it receives into NewsAdapter. The first load also passes true. Tapping a card opens
 * NewsDetailExcellentCommentActivity with the card's id as a String extra under "id", and the list
 * title opens NewsListActivity.
 */
package com.lorvitix.cn.ui.news

import android.content.Intent
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.news.detail.NewsDetailExcellentCommentActivity
import com.lorvitix.cn.ui.news.list.NewsListActivity
import com.lorvitix.cn.ui.news.list.NewsListViewModel
import com.lorvitix.cn.utils.extension.putExtras
import kotlinx.android.synthetic.main.fragment_news.*

/**
 * 资讯标签：资讯卡片列表，分页、下拉刷新、上拉加载，点击进入资讯详情；标题进入资讯列表
 */
class NewsFragment : BaseFragment<NewsListViewModel>(R.layout.fragment_news, NewsListViewModel::class.java) {

    private val adapter by lazy { NewsAdapter() }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<NewsDataBean>>(requestNewsListKey).observe(viewLifecycleOwner) {
                // Page 1 replaces the list and ends pull-to-refresh; later pages are appended.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    newsRefreshLayout.finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
                // The third argument tells the layout there is no more data once the last page has
                // arrived. For example, page 3 of 3 (3 >= 3) turns load-more off, while page 2 of
                // 3 leaves it on.
                newsRefreshLayout.finishLoadMore(0, true, it.page >= it.totalPageNo)
            }
        }
    }

    override fun initView() {
        newsRecyclerView.adapter = adapter
        newsListAction.onClick { startActivity(Intent(requireContext(), NewsListActivity::class.java)) }
        newsRefreshLayout.setOnRefreshListener { viewModel?.requestNewsList(true) }
        newsRefreshLayout.setOnLoadMoreListener { viewModel?.requestNewsList() }
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(requireContext(), NewsDetailExcellentCommentActivity::class.java)
                    .putExtras("id" to adapter.data[position].id.toString())
            )
        }
    }

    override fun lazyInitData() {
        viewModel?.requestNewsList(true)
    }
}
