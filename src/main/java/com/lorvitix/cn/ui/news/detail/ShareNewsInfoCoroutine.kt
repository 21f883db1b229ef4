package com.lorvitix.cn.ui.news.detail

import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.cn.model.news.NewDetailBean
import com.lorvitix.cn.share.ShareAction
import com.lorvitix.cn.utils.getAppShareLocalImagePath
import com.lorvitix.cn.utils.extension.getRandomString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.awaitResponse

/**
 *@Description: 协程
 */
suspend fun NewsDetailExcellentCommentViewModel.shareNewsInfoCoroutine(
    newsInfo: NewDetailBean,
    shareWhere: ShareAction
) {
    // The share-success report runs before the target is checked, so every action reports, even
    // those the else branch ignores. Its response is used as the share link with "&id=<id>" added.
    // If the call throws, nothing is shared.
    val url =
        RxHttp.postJson("api/information/shareSucceed")
            .add("id", newsInfo.id)
            .awaitResponse<String>() + "&id=${newsInfo.id}"
    when (shareWhere) {
        ShareAction.微信, ShareAction.朋友圈 -> {
            //生成要分享的图片
            val mShareImage = withContext(Dispatchers.IO) {
                shareBitmap1(this@shareNewsInfoCoroutine, newsInfo, shareWhere)
            }
            // The bitmap is downsampled toward 150x150 and JPEG-encoded, and only these bytes go
            // to WeChat as the thumbnail.
            val imageByte = ImageUtils.bitmap2Bytes(
                ImageUtils.compressBySampleSize(mShareImage, 150, 150),
                Bitmap.CompressFormat.JPEG
            )
            shareToWeChat(
                url,
                newsInfo.title,
                newsInfo.introduction, imageByte, shareWhere == ShareAction.微信
            )
        }
        ShareAction.QQ, ShareAction.QQ空间 -> {
            val shareBitmap = withContext(Dispatchers.IO) {
                shareBitmap2(this@shareNewsInfoCoroutine, newsInfo, shareWhere)
            }
            // One random name builds both the save path and the posted path, so the observer gets
            // the file just written.
            val randomString = getRandomString()
            ImageUtils.save(
                shareBitmap,
                getAppShareLocalImagePath(
                    randomString
                ),
                Bitmap.CompressFormat.JPEG
            )
            // postValue is used because this coroutine may not be on the main thread.
            getMutableLiveData(shareNewsInfoToQQKey).postValue(
                Triple(
                    url,
                    getAppShareLocalImagePath(
                        randomString
                    ), shareWhere == ShareAction.QQ
                )
            )
        }
        ShareAction.微博 -> {
            getMutableLiveData(shareNewsInfoToWeiBoKey).postValue(url)
        }
        else -> {
        }
    }
}
