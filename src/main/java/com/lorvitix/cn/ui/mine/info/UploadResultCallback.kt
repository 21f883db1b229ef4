package com.lorvitix.cn.ui.mine.info

import android.content.Intent
import android.net.Uri
import com.lorvitix.cn.ui.dialog.hideLoadingTipDialog
import com.lorvitix.cn.utils.extension.loadImage
import kotlinx.android.synthetic.main.activity_my_info.myHeadImage

/**
 * 头像上传完成: the uploaded URL becomes the user's headImgUrl; once saved, the cropped picture is
 * shown at once (onResume only refreshes on the next visit).
 */
internal fun uploadResultCallback(resultUri: Uri?, activity: MyInfoActivity, data: Intent): (String) -> Unit = { imgUrl ->
    hideLoadingTipDialog()
    activity.modifyInfoViewModel.modifyUserInfo(headImgUrl = imgUrl) {
        activity.myHeadImage.loadImage(uri = resultUri)
    }
}
