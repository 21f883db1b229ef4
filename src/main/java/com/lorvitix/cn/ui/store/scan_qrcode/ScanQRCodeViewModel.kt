/*
 * Sends the check-in request for a shop id, then posts that id under checkInStoreSuccessKey for
 * the activity to observe.
 */
package com.lorvitix.cn.ui.store.scan_qrcode

import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.base.BaseViewModel
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class ScanQRCodeViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    val checkInStoreSuccessKey = "checkInStoreSuccessKey"

    fun checkInStore(shopId: String) {
        requestLifeScope {
            // The %1$s placeholder takes shopId. If await throws, the post below never runs.
            RxHttp.get("api/punch/punch/%1\$s", shopId)
                .await(ScanQRCodeViewModelCheckInStoreParser())
            getMutableLiveData<String>(checkInStoreSuccessKey).postValue(shopId)
        }
    }

}
