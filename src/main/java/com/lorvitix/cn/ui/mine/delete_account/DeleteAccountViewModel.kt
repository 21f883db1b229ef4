/*
 * Sends the account-deletion request as a JSON POST of the reason codes and optional detail. Only
 * after the response parses does it broadcast "DELETE_ACCOUNT" on LiveDataBus and run
 * successBlock; if await throws, neither step runs.
 */
package com.lorvitix.cn.ui.mine.delete_account

import androidx.lifecycle.SavedStateHandle

import com.lorvitix.cn.bus.LiveDataBus
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.net.parser.ResponseParser

import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class DeleteAccountViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * 删除账户
     */
    fun deleteAccount(deleteReasonList: MutableList<String>, deleteDetail: String? = null, successBlock: () -> Unit = {}) {
        requestLifeScope {
            RxHttp.postJson("api/user/deleteAccount")
                .add("deleteReasonList", deleteReasonList)
                .add("deleteDetail", deleteDetail)
                .await<String>(object : ResponseParser<String>() {})
            LiveDataBus.postBus("DELETE_ACCOUNT")
            successBlock()
        }
    }

}
