/*
 * Shows the user's mileage score, a badge count and a list of badges, and lets the user switch the
 * badge in use or open a badge's detail screen. initView attaches the lazily built adapter and its
 * spacing decoration to the list and asks the view model for the data. initObservable listens on
 * two keyed live data streams: one carries the whole badge list, the other carries the id of the
 * badge just switched to. Both observers set the header image and title from the badge in use, and
 * the switch observer also updates the used flags in the adapter's data before redrawing.
 */
package com.lorvitix.cn.ui.mine.sa_integral.mileage

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.mileage.MileageListBean
import com.lorvitix.cn.ui.mine.using_help.UsingHelpActivity
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.item_decoration.GridSplitItemDecoration

class MileageActivity : BaseActivity<MileageViewModel>(R.layout.activity_mileage, MileageViewModel::class.java) {
    /**
     * Built on first access. The click listener looks up badges in the adapter's own data by
     * position, so each position indexes the list last passed to setNewData.
     */
    val adapter: MileageBadgeAdapter by lazy {
        MileageBadgeAdapter().apply {
            addChildClickViewIds(R.id.badgeCheckImg, R.id.confirmBadgeReceiveBtn)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.badgeCheckImg -> {
                        // A received badge that is not in use gets switched to; any other opens its detail page
                        if (this.data[position].ifReceive && !this.data[position].used) {
                            // The switch result arrives on requestChangeMileageBadgeKey, where the
                            // observer below updates the header and flags.
                            viewModel?.requestChangeMileageBadge(this.data[position].id)
                        }else{
                            startActivity(
                                Intent(this@MileageActivity, MileageBadgeActivity::class.java).putExtras(
                                    "mileageId" to this.data[position].id
                                )
                            )
                        }
                    }
                    // The receive button always opens the detail screen under the "mileageId"
                    // extra, which is the key MileageBadgeActivity reads.
                    R.id.confirmBadgeReceiveBtn -> {
                        startActivity(
                            Intent(
                                this@MileageActivity,
                                MileageBadgeActivity::class.java
                            ).putExtras("mileageId" to this.data[position].id)
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<MileageListBean>(requestMileageDataKey).observe(this@MileageActivity, Observer {
                // Each emission replaces the adapter's data with a mutable copy of the received
                // list, dropping any local flag changes.
                adapter.setNewData(it.mileageList.toMutableList())
                findViewById<TextView>(R.id.nowadaysMileageIntegral).text = getStringTemplate(R.string.sa_nowadays_mileage_integral_template, it.mileageScore)
                // Both counts fill one template, for example reachNum 3 and total 10 give the
                // template's text with 3 and 10 in it.
                findViewById<TextView>(R.id.mileageBadgeNumber).text = getStringTemplate(R.string.sa_choose_prize_banner_page_template, it.reachNum, it.total)
                // If no badge is marked used, the header keeps its previous image and title. If
                // several are marked used, the last one in list order wins.
                it.mileageList.forEach { badge ->
                    if (badge.used) {
                        findViewById<ImageView>(R.id.levelImg).loadImage(url = badge.mileageImg, placeholder = R.mipmap.mileage_placeholder)
                        findViewById<TextView>(R.id.levelTitle).text = badge.name
                    }
                }
            })
            // The emitted string is the id of the badge now in use and is matched against each
            // badge's id.
            getMutableLiveData<String>(requestChangeMileageBadgeKey).observe(
                this@MileageActivity,
                Observer { usedId ->
                    adapter.data.forEach { badge ->
                        if (badge.id == usedId) {
                            findViewById<ImageView>(R.id.levelImg).loadImage(url = badge.mileageImg, placeholder = R.mipmap.mileage_placeholder)
                            findViewById<TextView>(R.id.levelTitle).text = badge.name
                        }
                        // This sets used on the matching badge and clears it on all others, so the
                        // local list never marks more than one badge as used after this pass.
                        badge.used = badge.id == usedId
                    }
                    // The whole list is redrawn because any item's used flag may have changed.
                    adapter.notifyDataSetChanged()
                })
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The argument is ignored and the title bar is always shown.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.mileage_integral)
        val text = getString(R.string.sa_help)
        setTopBarRightTextButtonShow(text, textColor = getColorForId(R.color.sa_mileage_top_bar_helper_button_color)) {
            startActivity(
                Intent(
                    this@MileageActivity,
                    UsingHelpActivity::class.java
                ).putExtras()
            )
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.mileageBadgeRecyclerView).adapter = adapter
        viewModel?.apply {
            requestMileageData()
        }
        // The sizes are dimension resources truncated to whole pixels. Their order and the literal
        // 2 follow GridSplitItemDecoration's constructor parameters.
        findViewById<RecyclerView>(R.id.mileageBadgeRecyclerView).addItemDecoration(
            GridSplitItemDecoration(
                getDimen(R.dimen.dp_19).toInt(),
                getDimen(R.dimen.dp_16).toInt(),
                2,
                getDimen(R.dimen.dp_16).toInt(),
                getDimen(R.dimen.dp_16).toInt(),
                getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt()
            )
        )
    }
}
