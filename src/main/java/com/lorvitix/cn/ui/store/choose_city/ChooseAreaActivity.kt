/*
 * Lets the user pick a region in up to three levels (country, province, city), with one activity
 * instance per level, and sends the chosen id path back through LiveDataBus before closing. Intent
 * extras set the level, the parent ids and whether the pick is for an address. initView fills the
 * adapter from areaList, getProvinceList or getRegionList. Outside address use it also asks the
 * view model for per-area counts. The observers in initObservable merge those counts into the
 * adapter items and reorder them, and the location observer fills the country-level header.
 * ChooseAreaItemClickListener either opens the next level or calls returnIdList.
 */
package com.lorvitix.cn.ui.store.choose_city

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDLocation
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.base.ActivityManagerUtil
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.model.store.ChooseAreaBean
import com.lorvitix.cn.ui.TabMainViewModel
import com.lorvitix.cn.utils.extension.get

class ChooseAreaActivity :
    BaseActivity<ChooseAreaViewModel>(R.layout.activity_choose_country, ChooseAreaViewModel::class.java) {


    private val locationViewModel by lazy {
        ViewModelProvider(
            this,
            SavedStateViewModelFactory(BaseApp.application, this)
        ).get(TabMainViewModel::class.java)
    }

    /**
     * Click handling goes to ChooseAreaItemClickListener, which gets both this adapter and the
     * activity so it can read areaType, areaId and addressUse.
     */
    private val adapter by lazy {
        ChooseAreaAdapter("").apply {
            setOnItemClickListener(ChooseAreaItemClickListener(this, this@ChooseAreaActivity))
        }
    }
    /**
     * A missing areaType extra means the top level, COUNTRY; areaId is the chosen country and
     * provinceId the chosen province, and each is null at the levels before it is chosen.
     */
    internal val areaType by lazy { intent.get<Area>("areaType") ?: Area.COUNTRY }
    internal val areaId by lazy { intent.get<String?>("areaId") }
    private val provinceId by lazy { intent.get<String?>("provinceId") }
    /**
     * When true, results are posted on "modifyAddressKey" and no count requests are made;
     * otherwise they go to "chooseAddressKey".
     */
    internal val addressUse by lazy { intent.get<Boolean?>("setAddress") ?: false }

    /**
     * Space-separated ids and names of the located country, province and city; a null or empty id
     * leaves the location header click without effect.
     */
    private var locationAreaId: String? = ""
    private var locationAreaName: String? = ""
    /**
     * The isVisible argument is ignored: the bar is always shown, and its title depends on the
     * level.
     */
    override fun initTitleBarLayout(isVisible: Boolean) {
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = when (areaType) {
            Area.COUNTRY -> {
                getString(R.string.store_choose_region)
            }
            Area.PROVINCE -> {
                getString(R.string.store_choose_province)
            }
            Area.CITY -> {
                getString(R.string.store_choose_city)
            }
        }
    }

    /**
     * The three list observers only rework the items already in the adapter, so they rely on
     * initView having set the local list before the responses arrive.
     */
    override fun initObservable() {
        viewModel?.let { viewModel ->
            viewModel.getMutableLiveData<List<ChooseAreaBean>>(viewModel.requestAreaListKey).observe(this, Observer<List<ChooseAreaBean>> { it ->
                adapter.data.forEach { listData ->
                    val matchArray = it.filter { listData.id == it.id }
                    // Each shown item takes the num of the first response entry with the same id,
                    // or 0 when none matches; response entries the adapter lacks are ignored.
                    if (matchArray.size > 0)
                        listData.num = matchArray[0].num
                    else
                        listData.num = 0
                }
                // sortedByDescending is stable, so items with equal counts keep their current
                // order; for example nums 3, 0, 5 become 5, 3, 0.
                val sortArray = adapter.data.sortedByDescending { it.num }
                val data = arrayListOf<ChooseAreaBean>()
                data.addAll(sortArray)
                adapter.setNewData(data)
                adapter.notifyDataSetChanged()
            })
            viewModel.getMutableLiveData<List<ChooseAreaBean>>(viewModel.requestProvinceListKey).observe(this, Observer<List<ChooseAreaBean>> { it ->
                adapter.data.forEach { listData ->
                    val matchArray = it.filter { listData.id == it.id }
                    if (matchArray.size > 0)
                        listData.num = matchArray[0].num
                    else
                        listData.num = 0
                }
                // For these three areaIds the counts are still updated, but the order set in
                // initView is kept: sorted by areaNameUs for "134", list order for the others.
                if (!areaId.equals("134") && !areaId.equals("164") && !areaId.equals("1")) {
                    val sortArray = adapter.data.sortedByDescending { it.num }
                    val data = arrayListOf<ChooseAreaBean>()
                    data.addAll(sortArray)
                    adapter.setNewData(data)
                }
                adapter.notifyDataSetChanged()
            })
            viewModel.getMutableLiveData<List<ChooseAreaBean>>(viewModel.requestCityListKey).observe(this, Observer<List<ChooseAreaBean>> { it ->
                adapter.data.forEach { listData ->
                    val matchArray = it.filter { listData.id == it.id }
                    if (matchArray.size > 0)
                        listData.num = matchArray[0].num
                    else
                        listData.num = 0
                }
                if (!areaId.equals("134") && !areaId.equals("164") && !areaId.equals("1")) {
                    val sortArray = adapter.data.sortedByDescending { it.num }
                    val data = arrayListOf<ChooseAreaBean>()
                    data.addAll(sortArray)
                    adapter.setNewData(data)
                }
                adapter.notifyDataSetChanged()
            })
            viewModel.getMutableLiveData<BDLocation>(viewModel.requestLocationDataKey).observe(this, Observer<BDLocation> { it ->
                val country = it.country
                val province = it.province
                val city = it.city
                val locType = it.locType
                // 61: GPS fix, 161: network fix
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
                    // The country matches when its listed name contains the located country, while
                    // a province or city matches when the located name contains the listed name.
                    // For example, ids 5, 12 and 40 give "5 12 40"; if no city matches the result
                    // is "5 12 ". If no country matches, both fields keep their previous values.
                    loop@ for (area in areaList) {
                        if (area.name.contains(country)) {
                            locationAreaId = "${area.id} "
                            locationAreaName = "${area.name} "
                            // A level without children ends the search with the ids found so far.
                            val provinces = area.children ?: break@loop
                            for (provinceArea in provinces) {
                                if (province.contains(provinceArea.name)) {
                                    locationAreaId += "${provinceArea.id} "
                                    locationAreaName += "${provinceArea.name} "
                                    val cities = provinceArea.children ?: break@loop
                                    for (cityArea in cities) {
                                        if (city.contains(cityArea.name)) {
                                            locationAreaId += "${cityArea.id}"
                                            locationAreaName += "${cityArea.name}"
                                            break@loop
                                        }
                                    }
                                    // A city the list lacks keeps country and province.
                                    break@loop
                                }
                            }
                            // Only the first matching country is used, even when no province under
                            // it matched.
                            break@loop
                        }
                    }
                } else {
                    // A null id makes the header click do nothing; the failure text goes into the
                    // TextView tagged "currentLocation", which only the header built with
                    // haveCurrentLocation carries.
                    locationAreaId = null
                    adapter.headerLayout!!.children.forEach { view ->
                        view.findViewWithTag<TextView>("currentLocation")?.text =
                            getString(R.string.toast_store_location_fail)
                    }
                    return@Observer
                }
                // Each header's children are searched, but only the current-location header holds
                // the tagged TextView that receives the name.
                adapter.headerLayout!!.children.forEach { view ->
                    view.findViewWithTag<TextView>("currentLocation")?.text = locationAreaName
                }
            })
        }
    }

    override fun initView() {
        when (areaType) {
            Area.COUNTRY -> {
                // Only the country level starts location and adds headers: the current-location
                // header first, then the "all of area" header.
                viewModel?.startLocation()
                adapter.addHeaderView(getHeaderView(true))
                adapter.addHeaderView(getHeaderView(false))
                // Both branches show the same list; only the non-address branch requests counts,
                // and its observer reorders the list later.
                if (addressUse) {
                    adapter.setNewData(
                        viewModel?.convertAreaListToChooseAreaBean(
                            areaList
                        )?.toMutableList()
                    )
                } else {
                    adapter.setNewData(
                        viewModel?.convertAreaListToChooseAreaBean(
                            areaList
                        )?.toMutableList()
                    )
                    haveLoadingViewModel?.requestAreaList()
                }
            }
            Area.PROVINCE -> {
                if (addressUse) {
                    val data = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(
                        getProvinceList(
                            areaId ?: ""
                        )
                    )?.let {
                        // For areaId "134" the list is sorted by areaNameUs in ascending order;
                        // other areas keep the order the list provides.
                        if (areaId.equals("134"))
                            data.addAll(it.sortedBy { it.areaNameUs })
                        else
                            data.addAll(it)
                    }
                    adapter.setNewData(data)
                } else {
                    val data = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(
                        getProvinceList(
                            areaId ?: ""
                        )
                    )?.let {
                        if (areaId.equals("134"))
                            data.addAll(it.sortedBy { it.areaNameUs })
                        else
                            data.addAll(it)
                    }
                    adapter.setNewData(data)
                    // The local list falls back to "" when areaId is missing, but the request
                    // falls back to "1".
                    haveLoadingViewModel?.requestProvinceList(
                        areaId ?: "1"
                    )
                }
            }
            Area.CITY -> {
                if (addressUse) {
                    val data = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(
                        getRegionList(
                            areaId ?: "", provinceId ?: ""
                        )
                    )?.let {
                        if (areaId.equals("134"))
                            data.addAll(it.sortedBy { it.areaNameUs })
                        else
                            data.addAll(it)
                    }
                    adapter.setNewData(data)
                } else {
                    val data = arrayListOf<ChooseAreaBean>()
                    viewModel?.convertAreaListToChooseAreaBean(
                        getRegionList(
                            areaId ?: "", provinceId ?: ""
                        )
                    )?.let {
                        if (areaId.equals("134"))
                            data.addAll(it.sortedBy { it.areaNameUs })
                        else
                            data.addAll(it)
                    }
                    adapter.setNewData(data)
                    haveLoadingViewModel?.requestCityList(
                        provinceId ?: ""
                    )
                }
            }
        }
        // The adapter is attached last, after its data and headers are in place.
        findViewById<RecyclerView>(R.id.chooseAreaRecyclerView).adapter = adapter
    }

    /**
     * The view is inflated against the RecyclerView only for its layout params and is not
     * attached, since the adapter adds it. With haveCurrentLocation the header shows the located
     * place and posts locationAreaId when clicked; otherwise its location row is hidden and it
     * only shows the "all of area" label.
     */
    private fun getHeaderView(haveCurrentLocation: Boolean): View {
        val headView = LayoutInflater.from(this).inflate(
            R.layout.choose_area_header_layout,
            findViewById<RecyclerView>(R.id.chooseAreaRecyclerView),
            false
        )

        if (haveCurrentLocation) {
            headView.findViewById<TextView>(R.id.currentLocation).tag = "currentLocation"
            headView.findViewById<TextView>(R.id.currentLocationLabel).text =
                getString(R.string.store_current_location)
            headView.onClick {
                // trim and split turn "5 12 " into ["5", "12"], with no empty entries because the
                // ids are separated by single spaces.
                if (locationAreaId?.isNotEmpty() == true) {
                    if (addressUse) {
                        LiveDataBus.postBus(
                            "modifyAddressKey",
                            locationAreaId!!.trim().split(" ").toMutableList()
                        )
                    } else {
                        LiveDataBus.postBus(
                            "chooseAddressKey",
                            locationAreaId!!.trim().split(" ").toMutableList()
                        )
                    }
                    // finishActivity is given the class, not this instance.
                    ActivityManagerUtil.appManager.finishActivity(ChooseAreaActivity::class.java)
                }
            }
        } else {
            headView.findViewById<ConstraintLayout>(R.id.currentLocationLayout).visibility =
                View.GONE
            headView.findViewById<TextView>(R.id.currentLocationLabel).text =
                getString(R.string.store_all_of_area)
        }
        return headView
    }


    /**
     * Builds the id path from the root down to the clicked item. With no areaId it is [currentId];
     * with areaId only it is [areaId, currentId]; with both it is [areaId, provinceId, currentId],
     * for example "7", "20", "305". The path is posted on the key chosen by addressUse.
     */
    internal fun returnIdList(currentId: String) {
        val idList = arrayListOf<String>()
        if (areaId == null) {
            idList.add(currentId)
        } else {
            idList.add(areaId!!)
            if (provinceId == null) {
                idList.add(currentId)
            } else {
                idList.add(provinceId!!)
                idList.add(currentId)
            }
        }
        if (addressUse)
            LiveDataBus.postBus("modifyAddressKey", idList)
        else
            LiveDataBus.postBus("chooseAddressKey", idList)
        ActivityManagerUtil.appManager.finishActivity(ChooseAreaActivity::class.java)
    }

}
