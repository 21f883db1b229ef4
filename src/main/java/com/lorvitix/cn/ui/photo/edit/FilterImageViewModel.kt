/*
 * Loads the image at a given path into a Bitmap and hands it to observers through a LiveData
 * looked up by key in the base view model, with hiding the loading dialog passed as the onFinally
 * handler.
 */
package com.lorvitix.cn.ui.photo.edit

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.extension.GlideApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterImageViewModel(state: SavedStateHandle) : BaseViewModel(state) {
    val filterImageBitmap = "filterImageBitmap"
    fun filterImage(path: String) {
        requestLifeScope(onFinally = { hideLoadingTipDialog() }) {
            // Load the image on the IO dispatcher, then publish it under the filterImageBitmap key
            val bitmap = withContext(Dispatchers.IO) {
                // get() blocks the IO thread until Glide has decoded the image, and throws if
                // loading fails.
                GlideApp.with(BaseApp.application).asBitmap().load(path).submit().get()
            }
            getMutableLiveData<Bitmap?>(filterImageBitmap).postValue(bitmap)
        }
    }
}
