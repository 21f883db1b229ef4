/*
 * Uploads one local file to COS storage under the current user's key prefix and, on success,
 * passes the returned source URL to successBlock. The input is turned into a File, an image is
 * first compressed into the cache, and CosClientManager runs the upload asynchronously. Failure
 * shows a toast and hides the loading dialog.
 */
package com.lorvitix.cn.utils.shared_preferences

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.extension.getString
import com.lorvitix.cn.utils.extension.showToast
import com.tencent.cos.model.COSRequest
import com.tencent.cos.model.COSResult
import com.tencent.cos.model.PutObjectResult
import com.tencent.cos.task.listener.IUploadTaskListener
import java.io.File

/**
 * 获取路径中最后一个"/"之后的文件名
 */
fun getFileName(fileName: String?): String? {
    if (fileName.isNullOrEmpty()) return null
    // lastIndexOf returns -1 when there is no "/", so the whole string is returned; "/a/b.jpg"
    // gives "b.jpg".
    return fileName.substring(fileName.lastIndexOf("/") + 1)
}

/**
 * 统一Cos上传
 */
fun uploadCos(
    file: File? = null,
    uri: Uri? = null,
    filePath: String? = null,
    successBlock: (imgUrl: String) -> Unit
) {
    //处理文件类型
    val sourceFile = when {
        // The first non-null of file, uri and filePath wins; if all three are null, File("") is
        // used.
        file != null -> file
        uri != null -> {
            val localFile = UriUtils.uri2File(uri)
            // When UriUtils cannot resolve the uri, its raw path is tried instead.
            localFile ?: File(uri.path ?: "")
        }
        else -> null
    } ?: File(filePath ?: "")

    //压缩图片
    // An image is re-encoded as JPEG at quality 80 into a copy of the same name in the cache, so the
    // user's own file is left as it was; other files are uploaded as they are.
    val uploadFile = if (ImageUtils.isImage(sourceFile)) File(BaseApp.application.cacheDir, "upload/${sourceFile.name}").also {
        ImageUtils.save(
            ImageUtils.getBitmap(
                ImageUtils.compressByQuality(ImageUtils.getBitmap(sourceFile), 80, true),
                0
            ),
            it,
            Bitmap.CompressFormat.JPEG
        )
    } else sourceFile
    // For example, keyPrefix "img/" and "/cache/upload/a.jpg" give the key "img/a.jpg", since only
    // the name after the last "/" is kept.
    val cosPath = "${UserInfo.cosParam?.keyPrefix}${getFileName(uploadFile.absolutePath)}"

    // When cosParam is null, nothing is uploaded: the failure is toasted and the loading dialog
    // hidden, as for a failed upload.
    UserInfo.cosParam?.apply {
        CosClientManager.getInstance()
            .setAppId(appId.toString())
            .setBucket(bucket)
            .setRegion(region)
            .cosUpLoadAsync(
                cosPath,
                uploadFile,
                uploadSign,
                object : IUploadTaskListener {
                    // Only this path calls successBlock, and it does not hide the loading dialog,
                    // so the caller must do that.
                    override fun onSuccess(request: COSRequest?, result: COSResult) {
                        val putResult = result as PutObjectResult
                        successBlock(putResult.source_url)
                    }

                    override fun onFailed(request: COSRequest?, result: COSResult?) {
                        // The COS message is appended, so a null result shows the text "null".
                        showToast("${getString(R.string.toast_upload_failed)}${result?.msg}")
                        hideLoadingTipDialog()
                    }

                    // Cancel and progress only log, so neither calls the callback nor changes the
                    // dialog.
                    override fun onCancel(request: COSRequest?, result: COSResult?) {
                        Log.d("CosClientManager", "onCancel: 取消上传")
                    }

                    override fun onProgress(request: COSRequest?, current: Long, total: Long) {
                        Log.d("CosClientManager", "onCancel: 进度")
                    }
                }
            )
    } ?: run {
        showToast(getString(R.string.toast_upload_failed))
        hideLoadingTipDialog()
    }
}
