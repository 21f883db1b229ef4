/*
 * Downloads one image URL as a bitmap and stores it in the device album as a PNG under a random
 * 10-character name, then shows a toast.
 */
package com.lorvitix.cn.ui.photo.generate_cart

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.utils.device_utils.addBitmapToAlbum
import com.lorvitix.cn.utils.extension.getRandomString
import com.lorvitix.cn.utils.extension.showToast
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class PreviewImageViewModel(
    state: SavedStateHandle
) : BaseViewModel(state) {


    /**
     * 下载Image保存到本地相册
     */
    fun downImageAndSaveSd(url: String) {
        requestLifeScope {
            // await suspends until the download finishes; if it throws, the save and toast below
            // are not reached.
            val bitmap = RxHttp.get(url).asBitmap().await()
            BaseApp.application.addBitmapToAlbum(
                bitmap,
                getRandomString(10),
                "image/png",
                Bitmap.CompressFormat.PNG
            )
            showToast("保存成功")
        }
    }


}
