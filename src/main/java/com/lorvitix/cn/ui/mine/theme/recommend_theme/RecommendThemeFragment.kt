/*
 * Shows theme categories as swipeable tabs. initView asks the view model to fetch the categories,
 * and initObservable watches the LiveData stored under requestThemeCategoryKey. Each list it
 * receives gets an "all" entry added at the front. That list is then turned into one
 * RecommendThemeItemFragment per category, keyed by the category id as a string, with the category
 * names as the SlidingTabLayout titles.
 */
package com.lorvitix.cn.ui.mine.theme.recommend_theme

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.model.theme.ThemeCategoryBean
import com.lorvitix.cn.ui.mine.theme.recommend_theme.item_fragment.RecommendThemeItemFragment

class RecommendThemeFragment :
    BaseFragment<RecommendThemeViewModel>(R.layout.fragment_recommend_theme, RecommendThemeViewModel::class.java) {
    private var themeCategory: MutableList<ThemeCategoryBean>?=null

    override fun initView() {
        viewModel?.requestThemeCategory()
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<List<ThemeCategoryBean>>(requestThemeCategoryKey).observe(this@RecommendThemeFragment, {
                setThemeCategory(it.toMutableList())
            })
        }
    }

    private fun setThemeCategory(category: MutableList<ThemeCategoryBean>?) {
        category?.let { list ->
            val fragments = ArrayList<Fragment>()
            // The "all" tab comes first, with id 0
            val themeCategoryBean = ThemeCategoryBean(0L, getString(R.string.inventory_all))
            // This changes only the copy made by toMutableList in the observer, so the list held
            // by the LiveData is left as it was; 3 fetched categories give 4 tabs.
            list.add(0, themeCategoryBean)
            list.forEach { category->
                fragments.add(RecommendThemeItemFragment.newInstance(category.id.toString()))
            }
            // Titles and fragments both come from the same list in the same order, so tab i shows
            // the fragment for list[i].
            requireView().findViewById<SlidingTabLayout>(R.id.slidingClassicTabLayout).setViewPager(
                requireView().findViewById<ViewPager>(R.id.recommendThemeViewPager2),
                list.map { themeCategory ->
                    themeCategory.name
                }.toTypedArray(), requireActivity(), fragments
            )
            themeCategory = list
        }
    }

    companion object {
        fun newInstance() = RecommendThemeFragment()
    }
}
