/*
 * Lets the user place stickers over an image and saves the result as a JPEG. initView loads the
 * image passed in the intent and wires the sticker list, whose item clicks add stickers to
 * stickerLayout. Tapping the title bar's confirm button draws each sticker held by
 * StickerManager.instance onto a bitmap of the image. It then clears those stickers, saves the
 * file and returns its path to the caller. The resource-ID list is shared by the adapter and the
 * click listener, so a list position picks the same drawable in both.
 */
package com.lorvitix.cn.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.transition.TransitionManager
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.toBitmap

import com.blankj.utilcode.util.ImageUtils
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.custom_view.stick_view.StickerManager
import com.lorvitix.cn.utils.getAppEditImageSavePath
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getImgDisplaySize
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras

import kotlinx.android.synthetic.main.activity_sticker.*

class StickerActivity : BaseActivity<BaseViewModel>(R.layout.activity_sticker) {

    // Drawable resource IDs. The click listener indexes this list by adapter position.
    val stickerImageList: List<Int> by lazy { StickerImageListProvider }
    val adapter: StickerListAdapter by lazy {
        StickerListAdapter().apply {
            setList(stickerImageList)
            // The listener gets the activity so it can reach stickerList and stickerLayout.
            setOnItemClickListener(StickerAdapterItemClickListener(this@StickerActivity))
        }
    }
    // The "targetImg" extra. initView loads it as a Uri, or else casts it to String.
    val imagePath: Any? by lazy { intent.get("targetImg") }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true, so the title bar is shown whatever the caller asks.
        super.initTitleBarLayout(true)
        setTopBarRightImageButtonShow(R.mipmap.confirm_edit) {
            // If no image has been loaded yet, the tap does nothing and the activity stays open.
            if (targetImage.drawable == null) return@setTopBarRightImageButtonShow
            // This is a var because each watermark call returns a new bitmap that feeds the next
            // sticker.
            var bitmap = targetImage.drawable.toBitmap()
            // These offsets take sticker positions from the sticker layer into image coordinates.
            // With left 0, width 1080 and a display width of 900, imgLeft is 90.
            val imgSize = targetImage.getImgDisplaySize()
            val imgLeft = targetImage.left - stickerLayout.left + (targetImage.width - imgSize.width) / 2
            val imgTop = targetImage.top - stickerLayout.top + (targetImage.height - imgSize.height) / 2
            // Draw every sticker onto the image, centred on its midpoint relative to the displayed image
            StickerManager.instance.stickerList.forEach {
                // The sticker's matrix is applied here, so width and height are those of the
                // transformed bounds. Halving them centres the sticker on its midpoint.
                val stickerBitmap =
                    Bitmap.createBitmap(it.bitmap, 0, 0, it.bitmap.width, it.bitmap.height, it.matrix, true)
                // For example, a midpoint x of 500, a bitmap width of 200 and an imgLeft of 90
                // give x = 400 − 90 = 310. Alpha 255 draws the sticker fully opaque.
                bitmap = ImageUtils.addImageWatermark(
                    bitmap,
                    stickerBitmap,
                    (it.mMidPointF.x - stickerBitmap.width / 2).toInt() - imgLeft,
                    (it.mMidPointF.y - stickerBitmap.height / 2).toInt() - imgTop, 255)
            }
            // Clears the shared manager so its stickers don't carry over to the next edit.
            StickerManager.instance.removeAllSticker()
            val path = getAppEditImageSavePath()
            ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG)
            // The caller reads the saved path under "stickerImagePath".
            setResult(Activity.RESULT_OK, Intent().putExtras("stickerImagePath" to path))
            finish()
        }
    }

    override fun initView() {
        if (imagePath is Uri) {
            targetImage.loadImage(uri = imagePath as Uri)
        } else targetImage.loadImage(url = imagePath as String)
        stickerRv.adapter = adapter
        // post runs after layout, so the size is measured. A width of 1080, height of 1600 and y
        // of 200 give a start point of (540, 1000).
        stickerLayout.post {
            StickerManager.initPointFLocation = PointF(stickerLayout.width / 2f, stickerLayout.height / 2 + stickerLayout.y)
        }
        // The edit options show only while the sticker layer is empty. INVISIBLE keeps their space
        // in the layout.
        stickerLayout.actionBlock = { isEmpty->
            editOptionLayout.visibility = if (isEmpty) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stickerLayout.removeAllSticker()
    }

    // Moves the sticker list to sit above or below the bottom of the parent, animated
    private fun animatorConstrain(isShow: Boolean) {
        ConstraintSet().apply {
            clone(sticker_layout)
            clear(R.id.stickerRv)
            constrainWidth(R.id.stickerRv, ConstraintSet.MATCH_CONSTRAINT)
            constrainHeight(R.id.stickerRv, ConstraintSet.WRAP_CONTENT)
            connect(R.id.stickerRv, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.stickerRv, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(
                R.id.stickerRv,
                if (isShow) ConstraintSet.BOTTOM else ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }.applyTo(sticker_layout)
        TransitionManager.beginDelayedTransition(sticker_layout)
    }
}
