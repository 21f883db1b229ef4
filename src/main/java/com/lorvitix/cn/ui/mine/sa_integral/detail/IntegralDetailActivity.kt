/*
 * Shows the user's current integral total above a paged list of integral detail records. initView
 * attaches the adapter, asks the view model for the first page and wires pull-to-refresh and
 * load-more to further requests. The view model delivers each page through live data under
 * requestScoreDetailListKey. The observer in initObservable replaces the list for page 1 and
 * appends any later page.
 */
package com.lorvitix.cn.ui.mine.sa_integral.detail

import android.widget.TextView
import androidx.lifecycle.Observer
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.integral.IntegralDetailBean
import com.lorvitix.cn.ui.list_empty_view.emptyView
import kotlinx.android.synthetic.main.activity_integral_detail.*

class IntegralDetailActivity :
    BaseActivity<IntegralDetailViewModel>(R.layout.activity_integral_detail, IntegralDetailViewModel::class.java) {

    // Built lazily on first access in initView; its empty view appears whenever the list holds no
    // rows.
    val adapter: IntegralIncomeDetailAdapter by lazy {
        IntegralIncomeDetailAdapter(R.layout.integral_income_detail_item_layout).apply {
            setEmptyView(emptyView(integralIncomeDetailRecycleView, getString(R.string.empty_integral_detail_tips)))
        }
    }


    override fun initObservable() {
        viewModel?.run {
            getMutableLiveData<IntegralDetailBean>(requestScoreDetailListKey)
                .observe(this@IntegralDetailActivity, Observer {
                    currentIntegralNumber.text = it.userIntegral.toString()
                    // Page 1 resets the list and ends the refresh; load-more stays enabled only if
                    // that page had rows.
                    if (it.pagerRsp.page == 1) {
                        adapter.setNewData(it.pagerRsp.array)
                        integralDetailRefresh.finishRefresh()
                        integralDetailRefresh.setEnableLoadMore(it.pagerRsp.array.size > 0)
                    } else {
                        adapter.addData(it.pagerRsp.array)
                    }
                    // Reports no more data once the page reaches totalPageNo, e.g. page 3 of 3.
                    integralDetailRefresh.finishLoadMore(0, true, it.pagerRsp.page >= it.pagerRsp.totalPageNo)
                })
        }

    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true, ignoring isVisible.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text =
            getString(R.string.sa_integral_detail)
    }

    override fun initView() {
        integralIncomeDetailRecycleView.adapter = adapter
        viewModel?.apply {
            requestScoreDetailPage(true)
            integralDetailRefresh.setOnRefreshListener {
                requestScoreDetailPage(true)
            }
            // Load-more calls the request with no argument, while the first load and refresh pass
            // true.
            integralDetailRefresh.setOnLoadMoreListener {
                requestScoreDetailPage()
            }
        }

    }

}
