/*
 * Shows the zones of one category as a two-column grid, with pull-to-refresh and load-more paging.
 * PhotoListViewModel fetches each page and publishes it on the LiveData under
 * requestFigurineZonePageDataKey. The observer here replaces the list on page 1 and appends later
 * pages, then sets the load-more state. Tapping an item opens AlbumListActivity for that item. The
 * lazy adapter calls requireView, so it must first be touched once the view exists, which initView
 * does.
 */
package com.lorvitix.cn.ui.photo.photo_list

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.photo.FigurineZonePageBean
import com.lorvitix.cn.ui.list_empty_view.emptyView
import com.lorvitix.cn.ui.photo.album.AlbumListActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.item_decoration.GridSplitItemDecoration

class PhotoListFragment :
    BaseFragment<PhotoListViewModel>(R.layout.fragment_photo_list, PhotoListViewModel::class.java) {
    /**
     * Read once, on first use, from the arguments that newInstance stores.
     */
    private val id by lazy {
        arguments?.getString("id") ?: ""
    }

    /**
     * Built on first access; requireView throws if that happens before the view is created or
     * after it is destroyed.
     */
    val adapter: PhotoListAdapter by lazy {
        PhotoListAdapter().apply {
            setEmptyView(requireView().findViewById<RecyclerView>(R.id.photoRecyclerView).emptyView(getString(R.string.empty_zone_tips)))
            // position indexes the adapter's own data, so the extras come from the tapped item.
            setOnItemClickListener { _, _, position ->
                activity?.startActivity(
                    Intent(
                        activity,
                        AlbumListActivity::class.java
                    ).putExtras(
                        "id" to data[position].id,
                        "areaName" to data[position].prefectureName
                    )
                )
            }
            loadMoreModule?.checkDisableLoadMoreIfNotFullPage()
            // Called without refresh, so the view model requests its stored next page.
            loadMoreModule?.setOnLoadMoreListener {
                viewModel?.requestFigurineZonePageData(id)
            }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<FigurineZonePageBean>>(requestFigurineZonePageDataKey)
                .observe(this@PhotoListFragment, Observer {
                    // Page 1 only arrives from a refresh request, so the old rows are replaced and
                    // the refresh spinner is stopped.
                    if (it.page == 1) {
                        adapter.setNewData(it.array)
                        requireView().findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout)
                            .finishRefresh()
                        // A first page that is also the last ends load-more at once.
                        if (it.page >= it.totalPageNo) adapter.loadMoreModule?.loadMoreEnd()
                    } else {
                        adapter.addData(it.array)
                        // With totalPageNo 3, page 2 ends in loadMoreComplete and page 3 in
                        // loadMoreEnd.
                        if (it.page >= it.totalPageNo) {
                            adapter.loadMoreModule?.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                })
        }
    }

    override fun lazyInitData() {
        // Passing refresh resets the page counter, so the first load always asks for page 1.
        viewModel?.requestFigurineZonePageData(id, refresh = true)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.photoRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.photoRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_20).toInt(),
                getDimen(R.dimen.dp_23).toInt(),
                2,
                getDimen(R.dimen.dp_22).toInt(),
                getDimen(R.dimen.dp_27).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt()
            )
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.photoRefreshLayout).apply {
            setOnRefreshListener {
                // Inside apply on the layout, a bare id would resolve to the View's own Int id, so
                // the fragment's id is named explicitly.
                viewModel?.requestFigurineZonePageData(this@PhotoListFragment.id, refresh = true)
            }
        }
    }

    companion object {
        /**
         * Keeping id in the arguments Bundle lets it survive fragment recreation.
         */
        fun newInstance(id: String) = PhotoListFragment().apply {
            arguments = Bundle().apply {
                putString("id", id)
            }
        }
    }
}
