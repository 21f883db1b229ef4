/*
 * Shows an image passed in the intent and lets the user rotate it and pick a crop area. It then
 * saves the cropped bitmap as a JPEG and returns its path to the caller. A pre-draw listener keeps
 * the crop view's allowed bounds in step with the displayed image. The rotate and reset buttons
 * set isImageRotateDraw so that the next draw recomputes those bounds. The confirm button in the
 * title bar does the cropping and saving.
 */
package com.lorvitix.cn.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.view.ViewTreeObserver
import androidx.core.graphics.drawable.toBitmap
import com.blankj.utilcode.util.ImageUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.utils.getAppEditImageSavePath
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getImgDisplaySize
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.rotateImageView
import kotlinx.android.synthetic.main.activity_crop_image_layout.*
import kotlin.math.abs

class CropImageActivity :
    BaseActivity<BaseViewModel>(R.layout.activity_crop_image_layout) {

    /**
     * Accumulated rotation in degrees, moving in steps of 90 and kept between 0 and 270.
     */
    var currentRotateAngle = 0f
    /**
     * When true, the next pre-draw with a loaded image recomputes the crop bounds; it starts true
     * so the first layout sets them.
     */
    var isImageRotateDraw = true
    /**
     * Intent extra holding either a Uri or, in every other case, a String that is passed to
     * loadImage as a URL.
     */
    private val targetImgPath by lazy { intent.get<Any>("targetImg") }

    override fun initView() {

        // Limit the crop area to the region where the image is actually displayed
        targetImage.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (isImageRotateDraw) {
                    var displayImageSize = targetImage.getImgDisplaySize()
                    // A zero size means the image isn't displayed yet, so the flag stays set and a
                    // later draw tries again.
                    if (displayImageSize.width != 0 && displayImageSize.height != 0) {

                        // This centres the displayed image in the crop view. With left 0, width
                        // 1080 and a display width of 800, the bounds run from 140 to 940.
                        cropView.maxSize =
                            RectF(
                                targetImage.left - cropView.left + (targetImage.width - displayImageSize.width) / 2f,
                                targetImage.top - cropView.top + (targetImage.height - displayImageSize.height) / 2f,
                                targetImage.left - cropView.left + (targetImage.width - displayImageSize.width) / 2f + displayImageSize.width,
                                targetImage.top - cropView.top + (targetImage.height - displayImageSize.height) / 2f + displayImageSize.height
                            )
                        isImageRotateDraw = false
                    }
                }
                // Returning true lets every draw go ahead, and the listener stays registered for
                // later draws.
                return true
            }
        })

        if (targetImgPath is Uri) {
            targetImage.loadImage(uri = targetImgPath as Uri)
        } else {
            targetImage.loadImage(url = targetImgPath as String)
        }

        rotateAction.onClick {
            targetImage.rotateImageView()
            currentRotateAngle += 90f
            // Wraps after a full turn, so 270 plus 90 becomes 0.
            currentRotateAngle %= 360f
            this@CropImageActivity.isImageRotateDraw = true
        }

        recoveryAction.onClick {
            currentRotateAngle -= 360f
            // The value passed is what remains of a full turn: an angle of 90 becomes -270, so 270
            // is passed, and an angle of 0 passes 360.
            targetImage.rotateImageView(abs(currentRotateAngle))
            currentRotateAngle = 0f
            this@CropImageActivity.isImageRotateDraw = true
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // The title bar is shown whatever isVisible says.
        super.initTitleBarLayout(true)
        setTopBarRightImageButtonShow(
            R.mipmap.confirm_edit
        ) {
            val cropContent = cropView.getCropSize()
            val bitmap = targetImage.drawable.toBitmap()
            // Crop edges are multiplied by the bitmap size, so a left of 0.25 on an 800-pixel-wide
            // bitmap gives 200; right and bottom, scaled the same way, are passed to clip as its
            // width and height.
            val cropLeft = bitmap.width * cropContent.left
            val cropTop = bitmap.height * cropContent.top
            val cropWidth = bitmap.width * cropContent.right
            val cropHeight = bitmap.height * cropContent.bottom
            val cropBitmap = ImageUtils.clip(
                targetImage.drawable.toBitmap(),
                cropLeft.toInt(),
                cropTop.toInt(),
                cropWidth.toInt(),
                cropHeight.toInt()
            )
            val cropImagePath = getAppEditImageSavePath()
            ImageUtils.save(cropBitmap, cropImagePath, Bitmap.CompressFormat.JPEG)
            // The caller reads the saved file path from the cropImagePath extra.
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtras(Pair("cropImagePath", cropImagePath))
            })
            finish()
        }
    }
}
