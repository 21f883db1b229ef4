/*
 * ViewPager2 adapter that serves the theme center's two tab pages from
 * ThemeCenterActivity.fragmentList.
 */
package com.lorvitix.cn.ui.mine.theme

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 主题中心两个标签页的适配器，页面取自 ThemeCenterActivity.fragmentList
 */
class ThemeCenterAdapter(fragmentActivity: FragmentActivity, private val themeCenter: ThemeCenterActivity) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = themeCenter.fragmentList.size

    /**
     * Returns the existing fragment instance from the list rather than building a new one, so the
     * page count and contents follow that list.
     */
    override fun createFragment(position: Int): Fragment = themeCenter.fragmentList[position]
}
