/*
 * Shows a birthday card for the signed-in user and lets them save it as a PNG in the photo album.
 * initView first stamps the current time under the user's id in a stored map. It then fills two
 * parallel sets of views, the visible card and a separate screenshot layout, with the same
 * nickname, avatar, greeting and toy image, so the saved picture matches what is on screen.
 */
package com.lorvitix.cn.ui.home

import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.model.UserInfo
import com.lorvitix.cn.utils.device_utils.addBitmapToAlbum
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.getDrawableForId
import com.lorvitix.cn.utils.extension.loadImage
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.topMargin
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_birth_day_card.*

class BirthDayCardActivity : BaseActivity<BaseViewModel>(R.layout.activity_birth_day_card) {

    private val qrcodeContent: String by lazy { intent["qrcodeContent"] }

    // Returning false turns off drag-to-go-back for this screen.
    override fun canDragBack(): Boolean {
        return false
    }

    override fun initView() {
        // Remember when the birthday card was last shown to the current user
        val hashMap =
            SharedPreferencesUtil.getHashMapData<Long>(
                "CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG",
                Long::class.java
            ) ?: HashMap(2)
        // The `!!` throws if no user is signed in. Only this user's entry is overwritten, and
        // entries for other ids are kept.
        hashMap[UserInfo.userInfo!!.id] = TimeUtils.getNowMills()
        SharedPreferencesUtil.putHashMapData(
            "CURRENT_USER_IS_POP_BIRTH_DAY_DIALOG",
            hashMap
        )
        closeAction.apply {
            // Adds the status bar height to the button's existing top margin so it sits below the
            // status bar.
            topMargin += statusBarHeight
        }
        nickName.text = UserInfo.userInfo?.nickName
        iconImg.loadImage(
            url = UserInfo.userInfo?.headImgUrl,
            placeholder = R.mipmap.default_avatar
        )
        closeAction.onClick {
            finish()
        }
        savePicture.onClick {
            // Render the screenshot layout and store it in the album
            val screenshotView = ScreenshotNickName.parent as View
            // The parent of ScreenshotNickName is the whole screenshot layout, so all of it is
            // rendered into the PNG.
            // ImageUtils.save2Album inserts MIME type image/*, which MediaStore rejects from Android 11 on
            addBitmapToAlbum(ImageUtils.view2Bitmap(screenshotView), "birthday_${TimeUtils.getNowMills()}", "image/png", Bitmap.CompressFormat.PNG)
        }
        // The range 0..3 is inclusive, so each of the four greetings has its own branch and an
        // equal chance.
        when ((0..3).random()) {
            0 -> greetingsLabel.text = getString(R.string.greeting_label_one)
            1 -> greetingsLabel.text = getString(R.string.greeting_label_two)
            2 -> greetingsLabel.text = getString(R.string.greeting_label_three)
            3 -> greetingsLabel.text = getString(R.string.greeting_label_four)
            else -> greetingsLabel.text = getString(R.string.greeting_label_one)
        }
        // Copies the chosen greeting so the saved image shows the same random text.
        ScreenshotGreetingsLabel.text = greetingsLabel.text
        // This is a second draw, independent of the greeting. A roll of 0 falls to else, giving
        // the brown toy, so each of the four toys is equally likely.
        val imageResource = when ((0..3).random()) {
            1 -> R.mipmap.pink_toy
            2 -> R.mipmap.purple_toy
            3 -> R.mipmap.white_toy
            else -> R.mipmap.brown_toy
        }
        randomImage.setImageDrawable(getDrawableForId(imageResource))
        ScreenshotRandomImage.setImageDrawable(getDrawableForId(imageResource))
        // The screenshot layout gets its own nickname and avatar, loaded with the same placeholder
        // as the visible card.
        ScreenshotNickName.text = UserInfo.userInfo?.nickName
        ScreenshotIconImg.loadImage(
            url = UserInfo.userInfo?.headImgUrl,
            placeholder = R.mipmap.default_avatar
        )
    }

}
