/*
 * Shows a paged, filterable list of the user's inventory entries together with a dismissible promo
 * header. A tap on a tab, a pull-to-refresh or a load-more calls getListData, which picks a status
 * code from whichever tab is selected and asks the view model for a page. The page then comes back
 * through the observer in initObservable, where page 1 replaces the adapter's data and later pages
 * are appended. The selected state that checkBtnState sets on the tab views is the shared state
 * that getListData reads, so a tab must be selected before any request is made.
 */
package com.lorvitix.cn.ui.mine.inventory

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.inventory.InventoryBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_my_inventory.*
import skin.support.content.res.SkinCompatResources

class MyInventoryActivity :
    BaseActivity<MyInventoryViewModel>(R.layout.activity_my_inventory, MyInventoryViewModel::class.java) {

    // Without the order code feature the filter tabs read "matched" / "unmatched".
    private val functionEnabled by lazy {
        // This runs once, when the list adapter is created in initView, so any relabeling happens
        // at start-up.
        val map = SharedPreferencesUtil
            .getHashMapData(
                "APP_CONFIGURATION_KEY",
                Boolean::class.java
            )

        // The flag falls back to true when the config map or its key is absent, so the order-code
        // status codes are the default.
        val result = (map?.get("order_code_key")) ?: true
        if (map != null && map["order_code_key"] != true){
            findViewById<TextView>(R.id.submittedBtnText).text = getString(R.string.inventory_matched)
            findViewById<TextView>(R.id.unSubmittedBtnText).text = getString(R.string.inventory_un_matched)
        }

        return@lazy result
    }

    val adapter by lazy {
        // Reading functionEnabled here forces the lazy config read, so the relabeling happens
        // before the first request.
        MyInventoryListAdapter(functionEnabled).apply {
            addChildClickViewIds(R.id.submitBtn)
            setOnItemChildClickListener(MyInventoryItemChildClickListener(this, this@MyInventoryActivity))
        }
    }

    private fun isCloseHeader(): Boolean {
        return SharedPreferencesUtil.getValue("CLOSE_INVENTORY_TIP", false)!!
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The argument is ignored, and the title bar is always shown.
        super.initTitleBarLayout(true)

        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.inventory)
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<InventoryBean>>(requestInventoryListKey).observe(this@MyInventoryActivity, Observer<PageBean<InventoryBean>> {
                // The third argument means no more data: on page 3 of 3, for example, it is true
                // and further load-more is disabled.
                refreshInventoryLayout.finishLoadMore(0, true, it.page >= it.totalPageNo)
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    refreshInventoryLayout.finishRefresh()
                } else {
                    adapter.addData(it.array)
                }

                // The header flag is read again on every response, so a close persisted elsewhere
                // takes effect at the next load.
                if (!isCloseHeader()) {
                    headerLayout.visibility = View.VISIBLE
                } else {
                    headerLayout.visibility = View.GONE
                }
            })

            getMutableLiveData<String>(requestSubmitOrderNumberKey).observe(
                this@MyInventoryActivity,
                SubmitOrderNumberObserver(this@MyInventoryActivity)
            )
        }
    }

    override fun initView() {
        inventoryRecyclerView.apply {
            this.adapter = this@MyInventoryActivity.adapter

            this.addItemDecoration(
                LinearDecoration(
                    getDimen(R.dimen.dp_24).toInt()
                )
            )
        }


        allBtn.apply {
            // allBtn is selected before the first request because getListData sends a request only
            // for a selected tab; with none selected, nothing would load.
            this@MyInventoryActivity.checkBtnState(this, allBtnText)
            this@MyInventoryActivity.getListData()
        }

        headerLayout.apply {
            findViewById<ImageView>(R.id.closeBtn).onClick {
                headerLayout.visibility = View.GONE

                // The flag is persisted so that later loads keep the header hidden, through
                // isCloseHeader.
                SharedPreferencesUtil.putValue("CLOSE_INVENTORY_TIP", true)
            }

            findViewById<Button>(R.id.goToBuy).onClick {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(UserInfo.tianmaoUrl)
                }

                startActivity(intent)
            }
        }

        allBtn.onClick {
            this@MyInventoryActivity.checkBtnState(
                this@MyInventoryActivity.allBtn,
                allBtnText
            )

            getListData()
        }

        unSubmittedBtn.onClick {
            this@MyInventoryActivity.checkBtnState(unSubmittedBtn,
                unSubmittedBtnText)

            getListData()
        }

        submittedBtn.onClick {
            this@MyInventoryActivity.checkBtnState(submittedBtn,
                submittedBtnText)

            getListData()
        }


        refreshInventoryLayout
            .setOnRefreshListener {
                getListData()
            }
            .setOnLoadMoreListener {
                // Passing false requests the next page instead of restarting at page 1.
                getListData(false)
            }
    }

    /**
     * Status codes: the all tab sends 0, and the other two tabs send 1 and 2 when the feature is
     * on or 4 and 3 when it is off. For example, tapping submittedBtn with the feature off
     * requests 3.
     */
    private fun getListData(isFirstPage: Boolean = true) {
        if (allBtn.isSelected) {
            viewModel?.requestInventoryList(0, isFirstPage)
        } else if (unSubmittedBtn.isSelected) {
            viewModel?.requestInventoryList(if (functionEnabled) 1 else 4, isFirstPage)
        } else if (submittedBtn.isSelected) {
            viewModel?.requestInventoryList(if (functionEnabled) 2 else 3, isFirstPage)
        }
    }

    /**
     * Tabs are matched by view id. The chosen tab gets a tinted shadow with dp_5 elevation, and
     * every other tab's elevation drops to 0.
     */
    private fun checkBtnState(btn: View, btnText: View) {
        val btnList = listOf(allBtn, unSubmittedBtn, submittedBtn)
        val btnTextList = listOf(allBtnText, unSubmittedBtnText, submittedBtnText)

        btnList.forEach {
            it.isSelected = it.id == btn.id

            if (it.id == btn.id) {
                it.setShadowColor(SkinCompatResources.getColor(this, R.color.color_4DFF8EA2))
                it.setShadowElevation(getDimen(R.dimen.dp_5).toInt())
            } else
                it.setShadowElevation(0)
        }

        btnTextList.forEach {
            it.isSelected = it.id == btnText.id
        }
    }
}
