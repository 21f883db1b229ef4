/*
 * Uploads a file to an S3 bucket, taking the credentials, region and bucket name from
 * UserInfo.getAmsParam(). uploadFileWithTransferUtility builds a client and wraps it in a
 * TransferUtility. It takes its source from file, then uri, then path, and recompresses the source
 * in place if it is an image. It then starts a public-read upload under a key made of a timestamp
 * plus a random string. Progress and the final URL arrive through callbacks from the transfer
 * listener, while the function returns straight away with the observer's local file path.
 */
package com.lorvitix.cn.utils

import android.graphics.Bitmap
import android.net.Uri

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.UriUtils
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.utils.extension.getRandomString
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.log.XLog

import java.io.File

/**
 * 亚马逊上传文件对象（第一步）
 */
private fun getAmazonS3Client(): AmazonS3Client {
    val accessKey: String = UserInfo.getAmsParam()?.accessKey ?: ""
    val secretKey: String = UserInfo.getAmsParam()?.secretKey ?: ""
    val region: String = UserInfo.getAmsParam()?.region ?: ""
    // The region name from getAmsParam must be one that Regions.fromName recognises, or this call
    // throws.
    val regionS3: Regions = Regions.fromName(region)
    val clientConfiguration = ClientConfiguration()
    // No automatic retries. Connection and socket timeouts are 3,600,000 ms, which is one hour
    // each.
    clientConfiguration.maxErrorRetry = 0
    clientConfiguration.connectionTimeout = 3600000
    clientConfiguration.socketTimeout = 3600000
    val credentials = BasicAWSCredentials(accessKey, secretKey)
    val s3 = AmazonS3Client(credentials, clientConfiguration)
    s3.setRegion(Region.getRegion(regionS3))
    return s3
}

/**
 * 亚马逊上传文件对象（第二步）
 */
private fun getTransferUtility(amazonS3Client: AmazonS3Client): TransferUtility {
    val bucketNameS3 = UserInfo.getAmsParam()?.bucketName ?: ""
    val transferUtilityOptions = TransferUtilityOptions()
    // One transfer thread, with a check interval of 30 * 1000 = 30,000 ms.
    transferUtilityOptions.transferThreadPoolSize = 1
    transferUtilityOptions.transferServiceCheckTimeInterval = 30 * 1000L
    // The upload call below names no bucket, so it goes to this default bucket.
    return TransferUtility.builder()
        .context(BaseApp.application)
        .s3Client(amazonS3Client)
        .transferUtilityOptions(transferUtilityOptions)
        .defaultBucket(bucketNameS3)
        .build()
}

/**
 * 亚马逊上传文件方法
 */
fun uploadFileWithTransferUtility(
    file: File? = null,
    uri: Uri? = null,
    path: String? = null,
    progressCallback: ((Int) -> Unit)? = null,
    urlCallback: (String) -> Unit
): String {
    val s3 = getAmazonS3Client()
    val transferUtility = getTransferUtility(s3)
    // 对上传的图片进行处理
    val timeStamp = TimeUtils.getNowMills()
    // The key is the current time in milliseconds followed by a random string, and it always ends
    // in .jpeg whatever the source type.
    val uploadFileNameKey = "$timeStamp${getRandomString()}.jpeg"
    val uploadFile: File
    when {
        file != null -> uploadFile = file
        // If UriUtils cannot map the uri to a file, the uri's raw path is used instead.
        uri != null -> uploadFile = UriUtils.uri2File(uri) ?: File(uri.path ?: "")
        else -> uploadFile = File(path ?: "")
    }

    // An image is decoded, recompressed at quality 10, decoded again from offset 0 and written
    // back over uploadFile as JPEG. This replaces the caller's file before upload.
    if (ImageUtils.isImage(uploadFile)) {
        val bitmap = ImageUtils.getBitmap(uploadFile)
        val qualityBitmap = ImageUtils.compressByQuality(bitmap, 10, true)
        val newBitmap = ImageUtils.getBitmap(qualityBitmap, 0)
        ImageUtils.save(newBitmap, uploadFile, Bitmap.CompressFormat.JPEG)
    }
    // Set on FAILED, so that a later COMPLETED does not report a URL after the failure has already
    // been reported.
    var isFail = false
    //上传文件
    val observer = transferUtility.upload(uploadFileNameKey, uploadFile, CannedAccessControlList.PublicRead)
    observer.setTransferListener(object : TransferListener {
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            // For example, 512 of 2048 bytes gives 25.0, which is passed on truncated to 25.
            val rate = bytesCurrent.toFloat() / bytesTotal * 100
            XLog.d("上传文件进度 $rate%")
            progressCallback?.invoke(rate.toInt())
        }

        override fun onStateChanged(id: Int, state: TransferState?) {
            when (state) {
                TransferState.COMPLETED -> {
                    if (!isFail) {
                        XLog.d(getString(R.string.toast_upload_success))
                        // The URL is built from the bucket name and key rather than read from a
                        // service response.
                        val url = s3.getResourceUrl(UserInfo.getAmsParam()!!.bucketName, uploadFileNameKey)
                        urlCallback.invoke(url)
                    }
                }
                TransferState.FAILED -> {
                    isFail = true
                    XLog.d(getString(R.string.toast_upload_failed))
                    // Failure reaches the caller through urlCallback with an empty string; there
                    // is no separate failure callback.
                    urlCallback.invoke("")
                }
                else -> {
                    // Every other state, including null, is only logged.
                    XLog.e("$state")
                }
            }
        }

        override fun onError(id: Int, ex: Exception?) {
            // Errors are only printed; the caller hears about an outcome through onStateChanged
            // alone.
            ex?.printStackTrace()
        }
    })
    // Returns without waiting for the upload to finish.
    return observer.absoluteFilePath
}
