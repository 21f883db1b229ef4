/*
 * Fetches the three levels of the area picker from the server and posts each level's list to its
 * own keyed LiveData. It also converts locally loaded AreaList data into the same ChooseAreaBean
 * shape. Each request passes hideLoadingTipDialog as its onFinally handler.
 */
package com.lorvitix.cn.ui.store.choose_city

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.store.ChooseAreaBean
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.model.user.AreaList
import rxhttp.wrapper.param.awaitResponseList
import rxhttp.wrapper.param.RxHttp

class ChooseAreaViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Observers look up each level's LiveData by these strings, so a changed key must also change
     * on the observing side.
     */
    val requestAreaListKey = "requestAreaListKey"
    val requestProvinceListKey = "requestProvinceListKey"
    val requestCityListKey = "requestCityListKey"

    /**
     * 获取地区数据
     */
    fun requestAreaList() {
        requestLifeScope(onFinally = ::hideLoadingTipDialog) {
            val awaitResponseList = RxHttp.get("api/shop/get/firstAreaList").awaitResponseList<ChooseAreaBean>()
            // postValue may be called from any thread.
            getMutableLiveData<List<ChooseAreaBean?>?>(requestAreaListKey).postValue(awaitResponseList)
        }
    }

    /**
     * 获取省份数据
     * @param parentId String 父地区id
     */
    fun requestProvinceList(parentId : String) {
        requestLifeScope(onFinally = ::hideLoadingTipDialog) {
            // %1$s is filled with parentId, so parentId 12 requests
            // api/shop/get/secondAreaList/12.
            val awaitResponseList = RxHttp.get("api/shop/get/secondAreaList/%1\$s", parentId).awaitResponseList<ChooseAreaBean>()
            getMutableLiveData<List<ChooseAreaBean?>?>(requestProvinceListKey).postValue(awaitResponseList)
        }
    }

    /**
     * 获取城市数据
     * @param parentId String 省份id
     */
    fun requestCityList(parentId : String) {
        requestLifeScope(onFinally = ::hideLoadingTipDialog) {
            val awaitResponseList = RxHttp.get("api/shop/get/thirdAreaList/%1\$s", parentId).awaitResponseList<ChooseAreaBean>()
            getMutableLiveData<List<ChooseAreaBean?>?>(requestCityListKey).postValue(awaitResponseList)
        }
    }

    /**
     * 将地区数据转换为ChooseAreaBean
     * @param data List<AreaList> 地区数据
     * @return List<ChooseAreaBean> 转换后的数据
     */
    fun convertAreaListToChooseAreaBean(data: List<AreaList>?) : List<ChooseAreaBean>? {
        val chooseAreaBean = arrayListOf<ChooseAreaBean>()
        // A null input gives null, while an empty list gives an empty list.
        data?.let {
            for (item in data) {
                // toInt() throws for a non-numeric id, and num 0 makes the adapter show no count.
                chooseAreaBean.add(ChooseAreaBean(item.name, item.name_us,item.id.toInt(),0))
            }
            return chooseAreaBean
        }
        return null
    }
}
