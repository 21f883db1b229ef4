/*
 * Home tab fragment: initView attaches the bubble adapter, initObservable binds the background
 * image and bubble list LiveData, and lazyInitData fires both network requests.
 */
package com.lorvitix.cn.ui.home

import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.home.HomeBackgroundBean
import com.lorvitix.cn.model.home.HomeFloatBubbleBean
import com.lorvitix.cn.utils.extension.loadImage
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 首页标签：背景图和浮动气泡
 */
class HomeFragment : BaseFragment<HomeViewModel>(R.layout.fragment_home, HomeViewModel::class.java) {

    // Created lazily on first use, so the same adapter instance survives view recreation while the
    // fragment lives.
    private val adapter by lazy { HomeBubbleAdapter() }

    override fun initObservable() {
        viewModel?.apply {
            // Observing with viewLifecycleOwner ties the observer to the view, so it stops when
            // the view is destroyed.
            getMutableLiveData<HomeBackgroundBean>(homeBackgroundKey).observe(viewLifecycleOwner) {
                homeBackgroundImage.loadImage(url = it.backgroundImg)
            }
            getMutableLiveData<List<HomeFloatBubbleBean>>(homeBubbleListKey).observe(viewLifecycleOwner) {
                // The bubble list is copied into a mutable list because setNewData replaces the
                // adapter's whole data set.
                adapter.setNewData(it.toMutableList())
            }
        }
    }

    override fun initView() {
        homeBubbleRecyclerView.adapter = adapter
    }

    // The background and the bubbles are requested independently, and each result arrives on its
    // own key.
    override fun lazyInitData() {
        viewModel?.requestHomeBackground()
        viewModel?.requestHomeBubbleList()
    }
}
