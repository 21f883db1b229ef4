/*
 * Opens the detail screen for a tapped recommended theme, sending that theme's id to it.
 */
package com.lorvitix.cn.ui.mine.theme.recommend_theme.item_fragment

import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorvitix.cn.ui.mine.theme.detail.ThemeDetailActivity
import com.lorvitix.cn.utils.extension.putExtras

internal class RecommendThemeItemClickListener(private val themeAdapter: RecommendThemeAdapter, private val fragment: Fragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the adapter's data directly, and the id goes under the key
        // "themeId".
        val params = arrayOf("themeId" to themeAdapter.data[position].id)
        // If the fragment has no activity, the safe call skips the start and nothing opens.
        fragment.activity?.startActivity(Intent(fragment.activity, ThemeDetailActivity::class.java).putExtras(*params))
    }
}
