/*
 * Fetches help entries from api/help/list inside requestLifeScope and parses the response into a
 * list of UseHelpBean. The list is posted to the live data keyed by requestUseHelpListKey.
 */
package com.lorvitix.cn.ui.mine.using_help

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.user.UseHelpBean
import com.lorvitix.cn.net.parser.ResponseListParser

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

/**
 * 使用帮助的ViewModel
 */
class UsingHelpViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * The activity reads the same live data by this key, so both sides must use this value.
     */
    val requestUseHelpListKey = "requestUseHelpListKey"

    fun requestUseHelpList() {
        requestLifeScope {
            val data = RxHttp.get("api/help/list")
                .await(object : ResponseListParser<UseHelpBean>() {

                })
            getMutableLiveData<List<UseHelpBean>>(requestUseHelpListKey).postValue(data)
        }
    }

}
