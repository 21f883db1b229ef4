package com.lorvitix.cn.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 首页五个标签页的适配器，页面取自 TabMainActivity.fragmentList
 * The same fragment instances are handed out, so TabMainActivity can raise the selected one to
 * RESUMED.
 */
class TabMainPagerAdapter(private val tabMain: TabMainActivity, fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = tabMain.fragmentList.size

    override fun createFragment(position: Int): Fragment = tabMain.fragmentList[position]
}
