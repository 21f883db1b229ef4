/*
 * Shows the in-app help list. The title bar is forced visible and titled, then the view model is
 * asked to load the help entries. A recycler view is bound to a lazily built adapter. Each list
 * the view model publishes under requestUseHelpListKey replaces the adapter's items wholesale.
 */
package com.lorvitix.cn.ui.mine.using_help

import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.user.UseHelpBean

/**
 * 使用帮助
 */
class UsingHelpActivity :
    BaseActivity<UsingHelpViewModel>(R.layout.activity_using_help, UsingHelpViewModel::class.java) {


    private val adapter: UsingHelpAdapter by lazy {
        UsingHelpAdapter(R.layout.using_help_recycler_view_item)
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever isVisible is, so this screen always shows its title bar.
        super.initTitleBarLayout(true)
        val title = activityTabBar.findViewById<TextView>(R.id.centerTitle)
        title.text = getString(R.string.my_using_help)
    }

    override fun initObservable() {

        viewModel?.getMutableLiveData<List<UseHelpBean>>(viewModel!!.requestUseHelpListKey)?.observe(this, Observer {
            // Each emission is copied into a mutable list that takes the place of the adapter's
            // previous items.
            adapter.setNewData(it.toMutableList())
        })
    }

    override fun initView() {
        viewModel?.requestUseHelpList()
        val recyclerView = findViewById<RecyclerView>(R.id.usingHelpRecyclerView)

        recyclerView.adapter = adapter
    }
}
