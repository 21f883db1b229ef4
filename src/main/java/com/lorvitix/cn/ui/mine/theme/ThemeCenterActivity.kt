/*
 * Theme centre screen with two pages, recommended themes and my themes, held in a ViewPager2.
 * Swiping is turned off, so the page changes only when a tab label is tapped, which sets
 * currentItem. Both the tap handlers and the page callback call changeConstrainSet. That method
 * marks the chosen tab as selected and moves the indicator bar under it by rebuilding its
 * constraints.
 */
package com.lorvitix.cn.ui.mine.theme

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.ui.mine.theme.my_theme.MyThemeFragment
import com.lorvitix.cn.ui.mine.theme.recommend_theme.RecommendThemeFragment
import com.lorvitix.cn.utils.extension.getDimen

class ThemeCenterActivity : BaseActivity<ThemeCenterViewModel>(R.layout.activity_theme_center, ThemeCenterViewModel::class.java) {

    /**
     * Built on first access, which happens in initView when offscreenPageLimit reads the size, and
     * kept for the activity's life.
     */
    val fragmentList: List<Fragment> by lazy { createFragmentList() }

    /**
     * 两个标签页，顺序与 commendThemeTv、myThemeTv 相同：推荐主题、我的主题。
     */
    private fun createFragmentList(): List<Fragment> = listOf(
        RecommendThemeFragment.newInstance(),
        MyThemeFragment.newInstance()
    )

    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_theme_center)
    }

    override fun initView() {
        findViewById<ViewPager2>(R.id.contentViewPager).apply {
            // A limit equal to the page count (2) keeps both pages alive after they are first
            // created.
            offscreenPageLimit = fragmentList.size
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // With user swiping off, the tab clicks below are the only way the page changes in
            // this code.
            isUserInputEnabled = false
            adapter = ThemeCenterAdapter(this@ThemeCenterActivity, this@ThemeCenterActivity)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Position 0 maps to the recommended tab. Any other position maps to my
                    // themes.
                    if (position == 0) {
                        changeConstrainSet(R.id.commendThemeTv)
                        return
                    }
                    changeConstrainSet(R.id.myThemeTv)
                }
            })
        }

        // The indicator is moved directly as well as through onPageSelected, so the tap updates it
        // even if the pager fires no callback.
        findViewById<TextView>(R.id.commendThemeTv).onClick {
            changeConstrainSet(R.id.commendThemeTv)
            findViewById<ViewPager2>(R.id.contentViewPager).currentItem = 0
        }

        findViewById<TextView>(R.id.myThemeTv).onClick {
            changeConstrainSet(R.id.myThemeTv)
            findViewById<ViewPager2>(R.id.contentViewPager).currentItem = 1
        }
    }

    /**
     * Copies the container's current constraints, then redefines only the indicator. It is 13 by 3
     * dp, its left and right edges are pinned to the given tab so it centres under it, and it sits
     * between that tab's bottom and the top of divide_line.
     */
    private fun changeConstrainSet(idRes: Int) {
        val constrainSet = ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.theme_content_container))
            // Drops all of the indicator's old constraints so no anchor to the previously selected
            // tab remains.
            clear(R.id.themeIndicator)
            // Selection state is set on the views right away and is not part of the ConstraintSet.
            findViewById<TextView>(R.id.commendThemeTv).isSelected = idRes == R.id.commendThemeTv
            findViewById<TextView>(R.id.myThemeTv).isSelected = idRes == R.id.myThemeTv


            constrainWidth(R.id.themeIndicator, getDimen(R.dimen.dp_13).toInt())
            constrainHeight(R.id.themeIndicator, getDimen(R.dimen.dp_3).toInt())

            connect(R.id.themeIndicator, ConstraintSet.TOP, idRes, ConstraintSet.BOTTOM)
            connect(R.id.themeIndicator, ConstraintSet.LEFT, idRes, ConstraintSet.LEFT)
            connect(R.id.themeIndicator, ConstraintSet.RIGHT, idRes, ConstraintSet.RIGHT)
            connect(R.id.themeIndicator, ConstraintSet.BOTTOM, R.id.divide_line, ConstraintSet.TOP)
        }

        constrainSet.applyTo(findViewById<ConstraintLayout>(R.id.theme_content_container))
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.theme_content_container))
    }
}
