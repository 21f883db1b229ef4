/*
 * Shows one mood cart, loaded either by doll id (EDIT) or by cart id (VISIT), and lets the user
 * share it, save it as an image or regenerate it. initView asks GenerateViewModel for the cart,
 * and initObservable's observer assigns the result to moodCartInfoBean, whose setter fills the
 * views. The share actions become visible only once that assignment has run. Sharing reads the
 * stored bean and either hands WeChat, QQ and Qzone shares to the view model, which reports QQ
 * shares back through LiveData, or sends a Weibo text message directly.
 */
package com.lorvitix.cn.ui.photo.generate_cart

import android.graphics.Bitmap
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.photo.MoodCartInfoBean
import com.lorvitix.cn.share.ShareAction
import com.lorvitix.cn.share.shareToQQ
import com.lorvitix.cn.ui.dialog.showBottomSheet
import com.lorvitix.cn.ui.dialog.showDefaultDialog
import com.lorvitix.cn.ui.photo.mood.PostMoodActivity
import com.lorvitix.cn.utils.device_utils.addBitmapToAlbum
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getRandomString
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.showToast

class GenerateCartActivity: BaseActivity<GenerateViewModel>(
    R.layout.activity_generate_cart, GenerateViewModel::class.java
) {
    /**
     * EDIT also reveals the regenerate button once data arrives; VISIT is the fallback when the
     * intent carries no mode.
     */
    enum class ViewType {
        EDIT, VISIT
    }

    private val viewType by lazy { intent.get<ViewType>("viewType") ?: ViewType.VISIT }
    /**
     * An empty string is sent as the id when the extra is absent; the activity adds no check of
     * its own.
     */
    private val dollId by lazy { intent.get<String>("dollId") ?: "" }
    private val cartId by lazy { intent.get<String>("cartId") ?: "" }
    /**
     * The five fixed slots that the bean's userPicList fills in index order.
     */
    private val imageViewList by lazy {
        arrayOf(
            findViewById<QMUIRadiusImageView>(R.id.cartImage1),
            findViewById<QMUIRadiusImageView>(R.id.cartImage2),
            findViewById<QMUIRadiusImageView>(R.id.cartImage3),
            findViewById<QMUIRadiusImageView>(R.id.cartImage4),
            findViewById<QMUIRadiusImageView>(R.id.cartImage5))
    }

    /**
     * The setter binds every view before storing the value, so the field stays null until a cart
     * has been shown, and the share handlers treat null as "not loaded".
     */
    private var moodCartInfoBean: MoodCartInfoBean? = null
        set(value) {
            // Each picture makes its slot visible and opens a preview of the whole list at its own
            // index, captured from this value.
            value?.userPicList?.forEachIndexed { index, path ->
                imageViewList[index].visibility = View.VISIBLE
                imageViewList[index].loadImage(
                    url = path,
                    placeholder = R.mipmap.apply_prize_list_placeholder,
                )
                imageViewList[index].onClick {
                    startActivity(
                        Intent(this@GenerateCartActivity, PreviewImageActivity::class.java)
                            .putExtras("imageUrlList" to value.userPicList, "index" to index)
                    )
                }
            }
            findViewById<TextView>(R.id.cartTextContent).text = value?.moodText
            findViewById<TextView>(R.id.visitsNumber).text = getStringTemplate(R.string.visit_number_template, value?.viewNum.toString())
            val createdAt = value?.createdAt
            // A value with a space is treated as "date time" and split on it, so "A B" puts A in
            // the date label and B in the time label.
            if (createdAt != null && createdAt.contains(" ")) {
                findViewById<TextView>(R.id.cartDateLabel).text = createdAt.split(" ")[0]
                findViewById<TextView>(R.id.cartTimeLabel).text = createdAt.split(" ")[1]
            } else {
                // Otherwise the creation time is a millisecond timestamp
                try {
                    // A null createdAt formats 0L, and a value that is not a number throws
                    // NumberFormatException, which is caught, leaving the labels as they were.
                    findViewById<TextView>(R.id.cartDateLabel).text = TimeUtils.millis2String(createdAt?.toLong() ?: 0L, "yyyy/MM/dd")
                    findViewById<TextView>(R.id.cartTimeLabel).text = TimeUtils.millis2String(createdAt?.toLong() ?: 0L, "HH:mm")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            findViewById<QMUILinearLayout>(R.id.shareAction).visibility = View.VISIBLE
            if (viewType == ViewType.EDIT) {
                findViewById<QMUIRoundButton>(R.id.regenerateAction).visibility = View.VISIBLE
            }
            field = value
        }
    /**
     * Created and registered on the first Weibo share only.
     */
    private val shareWeiboHandler by lazy {
        WbShareHandler(this).apply {
            registerApp()
        }
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always shows the title bar, whatever the caller passes.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.generate_cart_title)
    }

    override fun initObservable() {
        viewModel?.run {
            // Each cart result replaces the bean, rebinding all views, and also loads the QR code
            // image, which the setter does not touch.
            getMutableLiveData<MoodCartInfoBean>(requestCartInfoKey).observe(this@GenerateCartActivity, Observer<MoodCartInfoBean> {
                moodCartInfoBean = it
                findViewById<QMUIRadiusImageView2>(R.id.qrCode).loadImage(url = it.qrCodeUrl)
            })
            // Triple holds the content URL, the local image path and true for QQ (false for Qzone).
            getMutableLiveData<Triple<String, String, Boolean>>(shareCartInfoToQQKey).observe(this@GenerateCartActivity, Observer<Triple<String, String, Boolean>> {
                // Fires after the view model has prepared a QQ or Qzone share; the third value
                // picks the session target.
                shareToQQ(
                    contentUrl = it.first,
                    newsTitle = getString(R.string.share_photo_title),
                    newsDescription = getString(R.string.share_photo_description),
                    imageUrl = it.second,
                    shareToSession = it.third
                )
            })
        }
    }

    override fun initView() {
        // Only one request is made, matching the mode; the result arrives through the observer set
        // up in initObservable.
        when (viewType) {
            ViewType.EDIT -> viewModel?.requestCartInfoWithDollId(dollId = dollId)
            ViewType.VISIT -> {
                viewModel?.requestCartInfoWithCartId(cartId = cartId)
            }
        }
        findViewById<QMUILinearLayout>(R.id.shareAction).onClick {
            showShareBottomSheetView()
        }
        findViewById<QMUIRoundButton>(R.id.regenerateAction).onClick {
            // Passes isEdit and the current cart id to PostMoodActivity, then finishes so that
            // going back does not return to the old cart.
            startActivity(
                Intent(this, PostMoodActivity::class.java)
                    .putExtras("dollId" to dollId, "cartId" to moodCartInfoBean?.id.toString(), "isEdit" to true)
            )
            finish()
        }
        // Long-pressing the cart renders the layout as it is currently drawn into a bitmap and
        // saves it to the album as a PNG with a random 10-character name.
        val cart = findViewById<QMUIConstraintLayout>(R.id.cart)
        cart.setOnLongClickListener {
            showDefaultDialog("是否保存图片到本地") {
                val cartBitmap = cart.drawToBitmap()
                addBitmapToAlbum(cartBitmap, getRandomString(10), "image/png", Bitmap.CompressFormat.PNG)
                showToast("保存成功")
            }
            // Returning true consumes the long press, so no click fires after it.
            true
        }
    }

    private fun showShareBottomSheetView() {
        val bottomView = View.inflate(this, R.layout.news_share_bottom_sheet_layout, null)
        // Built once, when the sheet opens, from the bean's share URL with "&id=" and the cart id
        // appended, so every target in this sheet shares the same link.
        val shareUrl = moodCartInfoBean?.shareUrl+"&id="+moodCartInfoBean?.id
        showBottomSheet(bottomView) { dialog, viewParam ->
            viewParam.findViewById<FrameLayout>(R.id.shareWeixinAction).onClick {
                moodCartInfoBean?.let {
                    // Uses the first picture as the share image; the view model performs the share
                    // for the given ShareAction.微信 target.
                    haveLoadingViewModel?.sharePhotoInfo(it.userPicList[0], shareUrl, ShareAction.微信)
                } ?: run {
                    showToast(getString(R.string.toast_share_failed))
                }
                // Each handler closes the sheet whether or not the share started.
                dialog.dismiss()
            }
            viewParam.findViewById<FrameLayout>(R.id.shareFriendCircleAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(it.userPicList[0], shareUrl, ShareAction.朋友圈)
                } ?: run {
                    showToast(getString(R.string.toast_share_failed))
                }
                dialog.dismiss()
            }
            // Weibo gets a text-only message: the share template filled with shareUrl, sent
            // through the lazily registered handler.
            viewParam.findViewById<FrameLayout>(R.id.shareWeiboAction).onClick {
                if (moodCartInfoBean != null) {
                    val weiboMessage = WeiboMultiMessage()
                    val textObject = TextObject()
                    textObject.text = getStringTemplate(
                        R.string.share_photo_weibo_template,
                        shareUrl
                    )
                    weiboMessage.textObject = textObject
                    shareWeiboHandler.shareMessage(weiboMessage, false)
                } else {
                    showToast(getString(R.string.toast_share_failed))
                }
                dialog.dismiss()
            }
            viewParam.findViewById<FrameLayout>(R.id.shareQqAction).onClick {
                moodCartInfoBean?.let {
                    // For QQ and QQ空间 the view model later posts a Triple to shareCartInfoToQQKey,
                    // and the observer in initObservable completes the share.
                    haveLoadingViewModel?.sharePhotoInfo(it.userPicList[0], shareUrl, ShareAction.QQ)
                } ?: run {
                    showToast(getString(R.string.toast_share_failed))
                }
                dialog.dismiss()
            }
            viewParam.findViewById<FrameLayout>(R.id.shareQqSpaceAction).onClick {
                moodCartInfoBean?.let {
                    haveLoadingViewModel?.sharePhotoInfo(it.userPicList[0], shareUrl, ShareAction.QQ空间)
                } ?: run {
                    showToast(getString(R.string.toast_share_failed))
                }
                dialog.dismiss()
            }
        }
    }
}
