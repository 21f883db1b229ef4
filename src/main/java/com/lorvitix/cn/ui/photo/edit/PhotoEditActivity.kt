/*
 * Shows one photo at a time from a list of Uri or String entries passed in the intent, with a
 * strip of up to five thumbnails for switching between them. choosePhotoListUri and
 * currentImageIndex are the shared state: thumbnail slot i shows list entry i, and the crop,
 * filter and sticker editors are always launched on the entry at currentImageIndex. Each editor's
 * result comes back through a GhostFragment callback that is handed this activity. The "next step"
 * button returns the list to the caller with RESULT_OK.
 */
package com.lorvitix.cn.ui.photo.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.utils.extension.GhostFragment
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.sRequestCode

class PhotoEditActivity : BaseActivity<BaseViewModel>(R.layout.activity_photo_edit, BaseViewModel::class.java), View.OnClickListener {

    /**
     * Each entry is either a Uri or a String URL, and every load branches on that. A missing extra
     * gives an empty mutable list.
     */
    internal val choosePhotoListUri by lazy { intent.get("choosePhotoListUri") as MutableList<Any>? ?: mutableListOf() }
    /**
     * This is an index into both choosePhotoListUri and optionImageList.
     */
    internal var currentImageIndex = 0
    /**
     * The five thumbnail slots are fixed, so the index-to-slot mapping in initView covers lists of
     * at most five entries.
     */
    internal val optionImageList by lazy {
        arrayOf(findViewById<QMUIRadiusImageView>(R.id.optionImage1), findViewById(R.id.optionImage2), findViewById(R.id.optionImage3), findViewById(R.id.optionImage4), findViewById(R.id.optionImage5))
    }

    override fun initTitleBarLayout(isVisible : Boolean) {
        // The incoming flag is ignored, so the title bar is always shown.
        super.initTitleBarLayout(true)
        setTopBarRightTextButtonShow(getString(R.string.splash_next_step), getColorForId(R.color.sa_photo_edit_top_bar_title_color)) {
            // The edited list goes back under the key the caller reads.
            setResult(Activity.RESULT_OK, Intent().putExtras("choosePhotoListUri" to choosePhotoListUri))
            finish()
        }
    }

    override fun initView() {
        // setOptionImage is passed the view id of the slot rather than the index and finds the
        // slot by comparing ids.
        currentImageIndex = intent.get("index") as Int? ?: 0
        setOptionImage(optionImageList[currentImageIndex].id)
        // With only one photo there is nothing to switch between, so the strip and its toggle
        // arrow are hidden.
        if (choosePhotoListUri.size == 1) {
            findViewById<ConstraintLayout>(R.id.photoLayout).visibility = View.GONE
            findViewById<ImageView>(R.id.photoEditUpperArrow).visibility = View.GONE
        }
        if (choosePhotoListUri[currentImageIndex] is Uri) {
            findViewById<ImageView>(R.id.targetImage).loadImage(uri = (choosePhotoListUri[currentImageIndex] as Uri))
        } else {
            findViewById<ImageView>(R.id.targetImage).loadImage(url = (choosePhotoListUri[currentImageIndex] as String))
        }
        // Only slots that have an entry are made visible, and each gets a listener that carries
        // its own list index.
        choosePhotoListUri.forEachIndexed { index, it ->
            optionImageList[index].visibility = View.VISIBLE
            if (it is Uri) {
                optionImageList[index].loadImage(uri = it)
            } else {
                optionImageList[index].loadImage(url = it as String)
            }
            optionImageList[index].onClick(block = PhotoEditItemClickListener(index, this@PhotoEditActivity))
        }
        // The arrow's selected state serves as the toggle flag: each tap flips it and moves the
        // strip to match.
        findViewById<ImageView>(R.id.photoEditUpperArrow).onClick {
            it.isSelected = !it.isSelected
            resetConstrains(it.isSelected)
        }
        findViewById<ConstraintLayout>(R.id.stickerAction).setOnClickListener(this@PhotoEditActivity)
        findViewById<ConstraintLayout>(R.id.cropAction).setOnClickListener(this@PhotoEditActivity)
        findViewById<ConstraintLayout>(R.id.filterAction).setOnClickListener(this@PhotoEditActivity)
        findViewById<ConstraintLayout>(R.id.editOptionLayout).setOnClickListener(this@PhotoEditActivity)
    }

    // Each editor is started through a GhostFragment that delivers the result back to this screen
    override fun onClick(v : View) {
        when (v.id) {
            R.id.cropAction -> {
                if (this is AppCompatActivity) {
                    // The crop and sticker editors read the image under "targetImg", and the
                    // filter editor reads it under "targetImage".
                    val editIntent = Intent(this, CropImageActivity::class.java).putExtras("targetImg" to choosePhotoListUri[currentImageIndex])
                    val fm = supportFragmentManager
                    val fragment = GhostFragment()
                    // The shared counter is bumped before each launch so every GhostFragment gets
                    // a new request code. commitAllowingStateLoss lets the fragment be added even
                    // after the activity has saved its state.
                    sRequestCode += 1
                    fragment.init(sRequestCode, editIntent, CropImageResultCallback(fm, fragment, this))
                    fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
                }
            }

            R.id.filterAction -> {
                if (this is AppCompatActivity) {
                    val editIntent = Intent(this, FilterImageActivity::class.java).putExtras("targetImage" to choosePhotoListUri[currentImageIndex])
                    val fm = supportFragmentManager
                    val fragment = GhostFragment()
                    sRequestCode += 1
                    fragment.init(sRequestCode, editIntent, FilterImageResultCallback(fm, fragment, this))
                    fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
                }
            }

            R.id.stickerAction -> {
                if (this is AppCompatActivity) {
                    val editIntent = Intent(this, StickerActivity::class.java).putExtras("targetImg" to choosePhotoListUri[currentImageIndex])
                    val fm = supportFragmentManager
                    val fragment = GhostFragment()
                    sRequestCode += 1
                    fragment.init(sRequestCode, editIntent, StickerResultCallback(fm, fragment, this))
                    fm.beginTransaction().add(fragment, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The slot whose id matches gets a 1dp border, reloads the main image from its entry and sets
     * the title from the template. For the third of four photos the template gets "3" and "4".
     * Every other slot has its border cleared.
     */
    internal fun setOptionImage(currentShowId : Int) {
        optionImageList.forEachIndexed { index, it ->
            if (it.id == currentShowId) {
                it.setBorderWidth(getDimen(R.dimen.dp_1).toInt())
                if (choosePhotoListUri[index] is Uri) {
                    findViewById<ImageView>(R.id.targetImage).loadImage(uri = (choosePhotoListUri[index] as Uri))
                } else {
                    findViewById<ImageView>(R.id.targetImage).loadImage(url = (choosePhotoListUri[index] as String))
                }
                activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getStringTemplate(R.string.input_max_template, (index + 1).toString(), choosePhotoListUri.size.toString())
            } else {
                it.setBorderWidth(0)
            }
        }
    }

    /**
     * The strip's constraints are rebuilt from scratch. With isUp true, the strip's bottom is
     * pinned to the top of editOptionLayout, so it sits above the options, and the image keeps a
     * dp_16 gap. With isUp false, the strip's top is pinned there instead and the gap becomes
     * dp_35.
     */
    private fun resetConstrains(isUp : Boolean) {
        ConstraintSet().run {
            clone(findViewById<ConstraintLayout>(R.id.photoEditLayout))
            // clear drops every existing constraint on photoLayout, so width, height and all
            // connections have to be set again below.
            clear(R.id.photoLayout)
            constrainWidth(R.id.photoLayout, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
            constrainHeight(R.id.photoLayout, ConstraintSet.WRAP_CONTENT)
            connect(R.id.photoLayout, if (isUp) ConstraintSet.BOTTOM else ConstraintSet.TOP, R.id.editOptionLayout, ConstraintSet.TOP)
            connect(R.id.photoLayout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.photoLayout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(R.id.targetImage, ConstraintSet.BOTTOM, R.id.photoLayout, ConstraintSet.TOP, getDimen(if (isUp) R.dimen.dp_16 else R.dimen.dp_35).toInt())
            applyTo(findViewById(R.id.photoEditLayout))
            TransitionManager.beginDelayedTransition(findViewById(R.id.photoEditLayout))
        }
    }
}
