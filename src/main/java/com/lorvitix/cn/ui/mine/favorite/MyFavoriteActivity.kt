/*
 * Shows the user's favorite news in a paged list inside a SmartRefreshLayout. initView wires
 * pull-to-refresh and load-more to the view model's list request and asks for the first page. The
 * observers in initObservable replace or append the returned page and close the refresh or
 * load-more state. Cancelling a favorite goes through a confirmation dialog and a request by id,
 * and a second observer then drops the matching item.
 */
package com.lorvitix.cn.ui.mine.favorite

import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.news.NewsDataBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.list_empty_view.emptyView
import com.lorvitix.cn.ui.mine.inventory.LinearDecoration
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.showToast

/**
 * 我的收藏
 */
class MyFavoriteActivity : BaseActivity<MyFavoriteViewModel>(R.layout.activity_my_favorite, MyFavoriteViewModel::class.java) {

    /**
     * The initializer looks up the RecyclerView, so the adapter must first be touched after the
     * layout is in place; cancelTuck receives an item position and reads that item from data only
     * when the dialog is confirmed.
     */
    val adapter: MyFavoriteAdapter by lazy {
        MyFavoriteAdapter().apply {
            setEmptyView(findViewById<RecyclerView>(R.id.myFavoriteRecyclerView).emptyView(getString(R.string.empty_favorite_tip)))
            cancelTuck = {
                this@MyFavoriteActivity.showDefaultDialog(getString(R.string.dialog_favorite_cancel_tuck_tip)) {
                    showToast("取消收藏${data[it].title}")
                    viewModel?.requestCancelCollectNews(data[it].id.toString())
                }
            }
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true, whatever the caller asks, so the title bar is shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_favorite)
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<NewsDataBean>>(requestMyCollectListKey).observe(this@MyFavoriteActivity, Observer {
                // Page 1 comes from a refresh, so it replaces the list and ends the refresh; any
                // later page is appended instead.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    findViewById<SmartRefreshLayout>(R.id.favoriteRefreshLayout).finishRefresh()
                } else {
                    adapter.addData(it.array)
                }
                // 如果请求回来的当前页码数据大于等于总页码数，则标识已经加载完全部的数据
                findViewById<SmartRefreshLayout>(R.id.favoriteRefreshLayout).finishLoadMore(500, true, it.page >= it.totalPageNo)
            })

            getMutableLiveData<String>(requestCancelCollectNewsKey).observe(this@MyFavoriteActivity, Observer {
                adapter.data.forEach { item ->
                    if (item.id.toString() == it) {
                        adapter.remove(item)
                        // Leaves after the first match, so at most one item is removed and the
                        // loop stops before it reads the changed list again.
                        return@Observer
                    }
                }
            })
        }
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.favoriteRefreshLayout).setOnRefreshListener {
            viewModel?.requestNewsList(true)
        }
        findViewById<SmartRefreshLayout>(R.id.favoriteRefreshLayout).setOnLoadMoreListener {
            viewModel?.requestNewsList()
        }

        findViewById<RecyclerView>(R.id.myFavoriteRecyclerView).addItemDecoration(LinearDecoration(getDimen(R.dimen.dp_24).toInt()))
        findViewById<RecyclerView>(R.id.myFavoriteRecyclerView).adapter = adapter

        viewModel?.requestNewsList(true)
    }
}
