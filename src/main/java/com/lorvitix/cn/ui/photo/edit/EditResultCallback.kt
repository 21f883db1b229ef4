package com.lorvitix.cn.ui.photo.edit

import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.lorvitix.cn.utils.extension.GhostFragment
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.loadImage

/**
 * Receives an editor's result: the edited image path under [resultKey] replaces the current photo,
 * its thumbnail and the main image reload, and the GhostFragment is removed. A cancelled edit
 * (null result) only removes the fragment.
 */
internal open class EditResultCallback(
    private val resultKey: String,
    private val fm: FragmentManager,
    private val ghost: GhostFragment,
    private val activity: PhotoEditActivity
) : (Intent?) -> Unit {
    override fun invoke(result: Intent?) {
        result?.get<String>(resultKey)?.let { path ->
            // 用编辑后的图片替换当前照片
            activity.choosePhotoListUri[activity.currentImageIndex] = path
            val optionImage = activity.optionImageList[activity.currentImageIndex]
            optionImage.loadImage(url = path)
            activity.setOptionImage(optionImage.id)
        }
        fm.beginTransaction().remove(ghost).commitAllowingStateLoss()
    }
}

/** 裁剪结果 */
internal class CropImageResultCallback(fm: FragmentManager, ghost: GhostFragment, activity: PhotoEditActivity) :
    EditResultCallback("cropImagePath", fm, ghost, activity)

/** 滤镜结果 */
internal class FilterImageResultCallback(fm: FragmentManager, ghost: GhostFragment, activity: PhotoEditActivity) :
    EditResultCallback("filterImagePath", fm, ghost, activity)

/** 贴纸结果 */
internal class StickerResultCallback(fm: FragmentManager, ghost: GhostFragment, activity: PhotoEditActivity) :
    EditResultCallback("stickerImagePath", fm, ghost, activity)
