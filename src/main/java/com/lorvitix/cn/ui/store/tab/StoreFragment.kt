package com.lorvitix.cn.ui.store.tab

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import com.baidu.location.BDLocation
import com.blankj.utilcode.util.AppUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseFragment
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.model.message.NotReadMessageNumberBean
import com.lorvitix.cn.model.news.PageBean
import com.lorvitix.cn.model.store.StoreBean
import com.lorvitix.cn.ui.mine.message.MyMessageActivity
import com.lorvitix.cn.ui.store.choose_city.ChooseAreaActivity
import com.lorvitix.cn.ui.store.choose_city.areaList
import com.lorvitix.cn.ui.store.choose_city.getAreaById
import com.lorvitix.cn.ui.store.choose_city.getProvinceById
import com.lorvitix.cn.ui.store.choose_city.getRegionById
import com.lorvitix.cn.utils.PermissionHelper
import com.lorvitix.cn.utils.extension.enterActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.setTextSemibold
import com.lorvitix.cn.utils.extension.showToast
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.topMargin
import kotlinx.android.synthetic.main.fragment_store.*

class StoreFragment : BaseFragment<StoreViewModel>(R.layout.fragment_store, StoreViewModel::class.java) {

    private val permissionHelper: PermissionHelper by lazy { PermissionHelper(this) }

    val adapter: OfflineProxyStoreAdapter by lazy {
        OfflineProxyStoreAdapter().apply {
            // The listener receives this adapter, so a click reads from its data.
            setOnItemClickListener(StoreItemClickListener(this, this@StoreFragment))
            loadMoreModule?.setOnLoadMoreListener { viewModel?.requestStoreNextPage() }
        }
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<PageBean<StoreBean>?>(requestStorePageListKey).observe(this@StoreFragment, Observer<PageBean<StoreBean>?> {
                // A null page means the request failed, so both the refresh and the load-more are
                // marked failed.
                if (it == null) {
                    refreshLayout.finishRefresh(false)
                    adapter.loadMoreModule?.loadMoreFail()
                    return@Observer
                }
                // Page 1 replaces the list, and later pages append. Paging ends once page reaches
                // totalPageNo, for example page 3 of 3.
                if (it.page == 1) {
                    adapter.setNewData(it.array)
                    refreshLayout.finishRefresh()
                    if (it.page >= it.totalPageNo) adapter.loadMoreModule?.loadMoreEnd()
                } else {
                    adapter.addData(it.array)
                    if (it.page >= it.totalPageNo) {
                        adapter.loadMoreModule?.loadMoreEnd()
                    } else {
                        adapter.loadMoreModule?.loadMoreComplete()
                    }
                }
            })

            getMutableLiveData<BDLocation>(requestLocationDataKey).observe(this@StoreFragment, Observer<BDLocation> {
                val country = it.country
                val province = it.province
                val city = it.city
                // Only GPS or network fixes are used; every other locType takes the fallback.
                if (it.locType != BDLocation.TypeGpsLocation && it.locType != BDLocation.TypeNetWorkLocation) {
                    showToast(getString(R.string.toast_store_location_fail))
                    // Fall back to area 421 (东城) when locating fails
                    cityTitle.text = "东城"
                    viewModel?.requestStorePageList("421", isRefresh = true)
                    return@Observer
                }
                // If nothing matches, this stays empty and the request still goes out with the
                // coordinates.
                var areaId = ""
                // Match the located country, then province, then city against the area tree
                areaList.apply {
                    // The run block lets return@run leave every nested loop at the first match, so
                    // the first match wins; return@outer only moves on to the next country.
                    run {
                        forEach outer@{ area ->
                            if (country == null) {
                                showToast(getString(R.string.toast_store_location_fail))
                                // This returns from the whole observer, so no store request is
                                // sent and the title stays unchanged.
                                return@Observer
                            }
                            if (!area.name.contains(country)) {
                                return@outer
                            }
                            if (area.children == null) {
                                areaId = area.id
                                return@run
                            }
                            area.children.forEach { provinceArea ->
                                if (!province.contains(provinceArea.name)) {
                                    return@forEach
                                }
                                if (provinceArea.children == null) {
                                    areaId = provinceArea.id
                                    return@run
                                }
                                provinceArea.children.forEach { cityArea ->
                                    if (city.contains(cityArea.name)) {
                                        areaId = cityArea.id
                                        return@run
                                    }
                                }
                            }
                        }
                    }
                }
                // The title shows the located city even when no area matched.
                cityTitle.text = city
                viewModel?.requestStorePageList(areaId, it.longitude.toString(), it.latitude.toString(), true)
            })

            getMutableLiveData<NotReadMessageNumberBean>(requestStoreNotReadTotalMessageNumberKey).observe(this@StoreFragment, Observer<NotReadMessageNumberBean> {
                // INVISIBLE keeps the badge's space in the layout, and a count of zero hides it.
                unreadMessageNumber.visibility = if (it.messageTotal == 0) View.INVISIBLE else View.VISIBLE
                unreadMessageNumber.text = it.messageTotal.toString()
            })
        }

        // Ids of the chosen area, province and region, as many levels as were picked
        LiveDataBus.observe<List<String>>(owner = this, key = "chooseAddressKey") {
            var areaName: String? = null
            var provinceName: String? = null
            var regionName: String? = null
            var areaId: String? = null
            var provinceId: String? = null
            var regionId: String? = null
            when (it.size) {
                1 -> {
                    areaName = getAreaById(it[0])?.name
                    areaId = it[0]
                }
                2 -> {
                    val area = getAreaById(it[0])!!
                    areaName = area.name
                    provinceName = getProvinceById(area, it[1])?.name
                    areaId = it[0]
                    provinceId = it[1]
                }
                3 -> {
                    val area = getAreaById(it[0])!!
                    val province = getProvinceById(area, it[1])!!
                    areaName = area.name
                    provinceName = province.name
                    regionName = getRegionById(province, it[2])?.name
                    areaId = it[0]
                    provinceId = it[1]
                    regionId = it[2]
                }
            }
            // The deepest level picked wins. For [a, p, r] the title is the region's name and the
            // request uses r. If the region name is not found, the province name is shown.
            cityTitle.text = regionName ?: provinceName ?: areaName!!
            viewModel?.requestStorePageList(regionId ?: provinceId ?: areaId!!, isRefresh = true)
        }
    }

    override fun lazyInitData() {
        viewModel?.requestCosParam()
        permissionHelper.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            "为了您能正常查看附近的商店，Halo Pals需要使用您的位置权限。"
        ) {
            if (it) {
                viewModel?.requestStorePageList(isRefresh = true)
            } else {
                // Without location use the user's own area, else the default area 421
                val areaId = UserInfo.userInfo?.let { userInfo ->
                    listOf(userInfo.cityId, userInfo.provinceId, userInfo.stateAreaId).firstOrNull { it != 0 }
                } ?: 421
                viewModel?.requestStorePageList(areaId.toString(), isRefresh = true)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is needed, or the helper's callback never receives the grant result.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun initView() {
        rightImage.onClick {
            enterActivity<MyMessageActivity>()
        }

        leftTitle.setTextSemibold()
        // The guard stops the status bar height being added twice. A margin of 24dp becomes 24dp
        // plus the status bar height, which then fails this check.
        if (leftTitle.topMargin < statusBarHeight + getDimen(R.dimen.dp_24)) {
            leftTitle.topMargin += statusBarHeight
        }

        centerView.onClick {
            enterActivity<ChooseAreaActivity>()
        }

        storeBanner.onClick {
            // The first installed app wins, then the second; otherwise the URL from UserInfo
            // opens.
            if (AppUtils.isAppInstalled("com.tmall.wireless")) {
                val intent = Intent().apply {
                    action = "android.intent.action.VIEW"
                    data = Uri.parse("tmall://page.tm/shop?shopId=100000000")
                }
                enterActivity(intent)
            } else if (AppUtils.isAppInstalled("com.taobao.taobao")) {
                val intent = Intent().apply {
                    action = "android.intent.action.VIEW"
                    data = Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=100000000")
                }
                enterActivity(intent)
            } else {
                val intent = Intent().apply {
                    action = "android.intent.action.VIEW"
                    data = Uri.parse(UserInfo.tianmaoUrl)
                }
                enterActivity(intent)
            }
        }

        storeRecycleView.adapter = adapter
        refreshLayout.setOnRefreshListener {
            viewModel?.requestStorePageList(isRefresh = true)
        }.setEnableLoadMore(false)
    }

    override fun isUserVisible() {
        super.isUserVisible()
        // Logged-out users get no request, and the badge is hidden.
        if (UserInfo.isLogin()) {
            viewModel?.requestNotReadMessage()
        } else {
            unreadMessageNumber.visibility = View.INVISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        // Location stops whenever the fragment pauses.
        viewModel?.stopLocation()
    }
}
