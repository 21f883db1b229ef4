/*
 * Shows a paged, pull-to-refreshable grid of themes for one category id and opens
 * ThemeDetailActivity for a tapped item. initView asks the view model for page 1, and both
 * pull-to-refresh and load-more ask it again. The view model's page LiveData feeds one observer:
 * page 1 replaces the list and ends the refresh, later pages are appended, and a null value fails
 * both refresh and load-more. A theme-change bus event, becoming visible and pausing only rebind
 * the current data or reset indicator state.
 */
package com.lorvitix.cn.ui.mine.theme.recommend_theme.item_fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.theme.ThemeBean
import com.lorvitix.cn.ui.mine.theme.detail.ThemeDetailActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.item_decoration.GridSplitItemDecoration

class RecommendThemeItemFragment :
    BaseFragment<RecommendThemeItemViewModel>(
        R.layout.recommend_theme_item_fragment,
        RecommendThemeItemViewModel::class.java
    ) {
    companion object {
        /**
         * The category id travels in the arguments bundle under "id", which the lazy id field
         * reads back on first use.
         */
        fun newInstance(id: String) =
            RecommendThemeItemFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
    }

    private val id: String by lazy { arguments?.getString("id") ?: "" }

    private val recommendAdapter: RecommendThemeAdapter by lazy {
        RecommendThemeAdapter().apply {
            // The position indexes the adapter's current data list, so the extra carries the id of
            // the theme shown in that cell.
            setOnItemClickListener { _, _, position ->
                activity?.startActivity(
                    Intent(activity, ThemeDetailActivity::class.java)
                        .putExtras(Pair("themeId", data[position].id))
                )
            }
            // Each load-more trigger asks for the next stored page.
            loadMoreModule?.apply {
                setOnLoadMoreListener {
                    // Without the refresh flag the view model uses its stored next page number
                    // rather than page 1.
                    viewModel?.requestThemeList(id)
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            // Each emission is one page of results, for example page 3 of totalPageNo 3 is
            // appended and then load-more is ended.
            getMutableLiveData<PageBean<ThemeBean>>(requestThemeListKey).observe(this@RecommendThemeItemFragment) {
                if (it != null) {
                    if (it.page == 1) {
                        recommendAdapter.setNewData(it.array)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshThemeLayout).finishRefresh()
                    } else {
                        recommendAdapter.addData(it.array)
                    }
                    // Once the last page has arrived, load-more is marked as ended so no further
                    // page is requested; loadMoreComplete turns it off when a page does not fill
                    // the screen.
                    if (it.page >= it.totalPageNo) {
                        recommendAdapter.loadMoreModule?.loadMoreEnd()
                    } else {
                        recommendAdapter.loadMoreModule?.loadMoreComplete()
                    }
                } else {
                    // A null value stops the pull-to-refresh as unsuccessful and puts load-more
                    // into its failed state.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshThemeLayout).finishRefresh(false)
                    recommendAdapter.loadMoreModule?.loadMoreFail()
                }
            }
        }
        //监听主题修改事件，刷新列表
        LiveEventBus.get("modifyThemeKey", String::class.java)
            .observe(this) {
                // The event's String payload is ignored; items are only rebound from the data
                // already held, with no new request.
                recommendAdapter.notifyDataSetChanged()
            }
    }

    override fun initView() {
        // The first load forces page 1 whatever page number the view model has stored.
        viewModel?.requestThemeList(id, true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshThemeLayout).setOnRefreshListener {
            viewModel?.requestThemeList(id, true)
        }
        requireView().findViewById<RecyclerView>(R.id.recommendThemeRecyclerView).apply {
            adapter = recommendAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.recommendThemeRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_19).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                2,
                getDimen(R.dimen.dp_32).toInt(),
                getDimen(R.dimen.dp_37).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt()
            )
        )
    }

    override fun isUserVisible() {
        // Becoming visible rebinds the existing items, so changes made while hidden show without
        // refetching.
        recommendAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops any running refresh and resets load-more, so neither indicator is left in
        // progress.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshThemeLayout).finishRefresh()
        recommendAdapter.loadMoreModule?.loadMoreComplete()
    }
}
