/*
 * Shows the prizes for one points grade in a two-column grid and lets the user open a prize's
 * detail screen. initView sets up the grid and its spacing, then asks ApplyPrizeViewModel to load
 * the list for the grade id taken from the intent. initObservable listens on the view model's live
 * data under requestPrizeListKey and puts each list it delivers into the adapter. Tapping an item
 * checks its stock first.
 */
package com.lorvitix.cn.ui.mine.apply_prize

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.integral.PrizeListBean
import com.lorvitix.cn.ui.list_empty_view.emptyView
import com.lorvitix.cn.ui.mine.apply_prize.detail.ApplyPrizeDetailActivity
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.item_decoration.GridSplitItemDecoration
import kotlinx.android.synthetic.main.activity_apply_prize.*

/**
 * @description: 申领礼品
 */
class ApplyPrizeActivity :BaseActivity<ApplyPrizeViewModel>(R.layout.activity_apply_prize,ApplyPrizeViewModel::class.java) {

    /** 积分等级 ID */
    internal val integralGradeId: String by lazy { intent["integralGradeId"] ?: "" }
    // Built lazily on first use in initView. The empty view is tied to applyPrizeRecyclerView, so
    // that view must already exist when this is first read.
    val adapter: ApplyPrizeAdapter by lazy {
        ApplyPrizeAdapter().apply {
            setEmptyView(emptyView(applyPrizeRecyclerView,getString(R.string.empty_prize_tip)))
            setOnItemClickListener { adapter, view, position ->
                if(data[position].totalInventory>0){
                    // The detail screen gets the tapped item's id and the same grade id this
                    // screen was started with.
                    startActivity(Intent(this@ApplyPrizeActivity, ApplyPrizeDetailActivity::class.java)
                        .putExtras("id" to data[position].id,"integralGradeId" to integralGradeId))
                }else{
                    showToast(getString(R.string.sa_inventory_shortage))
                }
            }
        }

    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Passes true whatever value it is given, so the title bar is always shown here.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.sa_apply_prize)
    }

    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<List<PrizeListBean>>(requestPrizeListKey).observe(this@ApplyPrizeActivity, Observer<List<PrizeListBean>> {
                // Each update replaces the whole list in the adapter rather than adding to it.
                adapter.setNewData(it.toMutableList())
            })
        }
    }

    override fun initView() {
        // Two columns. The 2 passed to GridSplitItemDecoration below matches this span count.
        applyPrizeRecyclerView.layoutManager = GridLayoutManager(this,2)
        applyPrizeRecyclerView.addItemDecoration(
            GridSplitItemDecoration(getDimen(R.dimen.dp_19).toInt(),
                getDimen(R.dimen.dp_24).toInt(),2, getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt(), getDimen(R.dimen.dp_24).toInt(),
                getDimen(R.dimen.dp_24).toInt()))
        applyPrizeRecyclerView.adapter = adapter
        // If the intent has no grade id, an empty string is sent as the id.
        viewModel?.requestPrizeList(integralGradeId)
    }

}
