/*
 * Loads mood-card data, builds a QR code bitmap and prepares photo shares, returning each result
 * through keyed LiveData from getMutableLiveData so the UI observes by key. Network calls and
 * sharing run inside requestLifeScope. QR encoding uses viewModelScope directly. The WeChat branch
 * hands a compressed image to shareToWeChat itself. The QQ branch saves a local file and posts the
 * details for the UI to complete the share.
 */
package com.lorvitix.cn.ui.photo.generate_cart

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.custom_view.qrcode.zxing.QRCodeEncoder
import com.lorvitix.cn.model.photo.MoodCartInfoBean
import com.lorvitix.cn.net.parser.ResponseParser
import com.lorvitix.cn.share.ShareAction
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.getAppShareLocalImagePath
import com.lorvitix.cn.utils.extension.getBitmapWithUrl
import com.lorvitix.cn.utils.extension.getRandomString
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.toPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.await
import rxhttp.wrapper.param.RxHttp

class GenerateViewModel(state: SavedStateHandle) : BaseViewModel(state) {

    /**
     * Both card-request methods post to this one key, so an observer cannot tell which request
     * produced a value and sees whichever finishes last.
     */
    val requestCartInfoKey = "requestCartInfoKey"
    val generateQrCodeKey = "generateQrCodeKey"

    /*分享功能专用Key值*/
    val shareCartInfoToQQKey = "shareNewsInfoToQQKey"
    val shareCartInfoToWeiboKey = "shareNewsInfoToWeiboKey"

    fun requestCartInfoWithDollId(dollId: String) {
        requestLifeScope {
            // This endpoint looks the card up by dollId. The anonymous ResponseParser subclass
            // keeps MoodCartInfoBean as a concrete type argument for parsing.
            val moodCartInfo = RxHttp.get("api/moodCard/getWhenLogin")
                .add("dollId", dollId)
                .await(object : ResponseParser<MoodCartInfoBean>() {})
            getMutableLiveData<MoodCartInfoBean>(requestCartInfoKey)
                .postValue(moodCartInfo)
        }
    }

    fun requestCartInfoWithCartId(cartId: String) {
        requestLifeScope {
            val moodCartInfo = RxHttp.get("api/moodCard/get")
                .add("id", cartId)
                .await(object : ResponseParser<MoodCartInfoBean>() {})
            getMutableLiveData<MoodCartInfoBean>(requestCartInfoKey)
                .postValue(moodCartInfo)
        }
    }

    fun generateQrCode(content: String) {
        viewModelScope.launch {
            // Encoding is CPU work, so it runs on Dispatchers.Default. The side is 100 converted
            // with toPx, so the bitmap grows with screen density.
            val qrCodeBitmap = withContext(Dispatchers.Default) {
                QRCodeEncoder.syncEncodeQRCode(content, 100.toPx())
            }
            getMutableLiveData<Bitmap>(generateQrCodeKey).postValue(qrCodeBitmap)
        }
    }

    /**
     * 分享照片信息。
     */
    fun sharePhotoInfo(imgPath: String, contentUrl: String, shareWhere: ShareAction) {
        // onFinally hides the loading dialog whether the share succeeds or throws.
        requestLifeScope(onFinally = { hideLoadingTipDialog() }) {
            when (shareWhere) {
                ShareAction.微信, ShareAction.朋友圈 -> {
                    val bitmap = withContext(Dispatchers.IO) {
                        getBitmapWithUrl(imgPath)
                    }
                    // Sampling shrinks the image toward 150×150. JPEG quality 100 then adds no
                    // further loss, so all size reduction comes from sampling.
                    val compressBitmap =
                        ImageUtils.compressBySampleSize(bitmap, 150, 150)
                    val imgByteArray = ImageUtils.bitmap2Bytes(
                        compressBitmap,
                        Bitmap.CompressFormat.JPEG,
                        100
                    )
                    shareToWeChat(
                        url = contentUrl,
                        newsTitle = getString(R.string.share_photo_title),
                        newsDescription = getString(R.string.share_photo_description),
                        imageByteArray = imgByteArray,
                        shareToSession = shareWhere == ShareAction.微信
                    )
                }
                ShareAction.QQ, ShareAction.QQ空间 -> {
                    val bitmap = withContext(Dispatchers.IO) {
                        getBitmapWithUrl(imgPath)
                    }
                    // A random name gives each share its own file. The path is rebuilt from the
                    // same name, so the posted path points at the file just saved.
                    val localImagePath = getRandomString()
                    ImageUtils.save(
                        bitmap,
                        getAppShareLocalImagePath(localImagePath),
                        Bitmap.CompressFormat.JPEG
                    )
                    // Triple order is content URL, local image path, then true for QQ or false for
                    // QQ空间.
                    val shareQQInfo = Triple(
                        contentUrl,
                        getAppShareLocalImagePath(localImagePath),
                        shareWhere == ShareAction.QQ
                    )
                    getMutableLiveData<Triple<String, String, Boolean>>(shareCartInfoToQQKey)
                        .postValue(shareQQInfo)
                }
                else -> {
                }
            }
        }
    }
}
