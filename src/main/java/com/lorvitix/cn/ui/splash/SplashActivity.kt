/*
 * Shows a one-time intro pager, or skips it when a saved preference flag says it was already seen.
 * In the skip case it forwards straight to TabMainActivity, passing the "id" query parameter of
 * the launching intent's data URI as "informationId". Otherwise it fills a ViewPager2 with five
 * text pages and syncs a dot indicator and the next button label to the scroll position. The skip
 * button and finishing the last page both save the flag before forwarding, so later launches
 * bypass the pager.
 */
package com.lorvitix.cn.ui.splash

import android.content.Intent

import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.kotlin.onClick
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.base.BaseViewModel
import com.lorvitix.cn.ui.TabMainActivity
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.putExtras
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.topMargin
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil

import kotlinx.android.synthetic.main.activity_splash.*

import skin.support.content.res.SkinCompatResources

class SplashActivity : BaseActivity<BaseViewModel>(R.layout.activity_splash) {

    /**
     * Lazy so the adapter is built only when the pager is actually shown; convert picks the image
     * from the holder position rather than the item, so positions 0 to 3 get splash1 to splash4
     * and any later position gets splash5.
     */
    private val vpAdapter by lazy {
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.splash_item_layout) {
            override fun convert(helper: BaseViewHolder, item: String) {

                val image = when (helper.adapterPosition) {
                    0 -> {
                        R.mipmap.splash1
                    }
                    1 -> {
                        R.mipmap.splash2
                    }
                    2 -> {
                        R.mipmap.splash3
                    }
                    3 -> {
                        R.mipmap.splash4
                    }
                    else -> {
                        R.mipmap.splash5
                    }
                }

                helper.setText(R.id.splashText, item)
                    .setImageResource(R.id.splashImage, image)
            }
        }
    }

    override fun initView() {
        // Only a stored true skips the pager; a missing value (null) or false both fall through to
        // the intro.
        val isShow = SharedPreferencesUtil.getValue("IS_POP_SPLASH_PAGE", false) as Boolean?

        if (isShow == true) {
            // A missing data URI or missing parameter both become an empty string, so
            // informationId is always a non-null String.
            val id = intent.data?.getQueryParameter("id") ?: ""
            startActivity(
                Intent(this, TabMainActivity::class.java).putExtras(
                    "informationId" to id
                )
            )
            // Finishing and returning keeps the pager setup below from running for a returning
            // user.
            finish()
            return
        }

        // Adds the status bar height to the button's existing top margin so it sits below the
        // status bar area.
        jumpOverAction.topMargin = jumpOverAction.topMargin + statusBarHeight
        val splashTexts = mutableListOf(
            getString(R.string.splash_text_1),
            getString(R.string.splash_text_2),
            getString(R.string.splash_text_3),
            getString(R.string.splash_text_4),
            getString(R.string.splash_text_5)
        )

        // One dot per text page, five here.
        dotView.dotNumber = splashTexts.size
        dotView.dotRadius = getDimen(R.dimen.dp_5).toInt()
        dotView.selectColor = SkinCompatResources.getColor(this, R.color.color_80779B)
        // The normal dot colour is the faded resource colour with alpha 0.2 applied on top.
        dotView.normalColor =
            ColorUtils.setAlphaComponent(
                SkinCompatResources.getColor(this, R.color.color_fifty_80779B),
                0.2f
            )
        dotView.dotPadding = getDimen(R.dimen.dp_12).toInt()
        vpAdapter.setNewData(splashTexts)
        splashViewPager2.adapter = vpAdapter
        splashViewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Page 4 is taken as the last page. This must match splashTexts.lastIndex if the list
                // length changes. The label switches only once page 4 is the reported scroll
                // position.
                if (position == 4) {
                    nextPageAction.text = getString(R.string.splash_join_to_member)
                } else {
                    nextPageAction.text = getString(R.string.splash_next_step)
                }

                // The indicator follows the reported scroll position, which mid-drag is the page
                // whose left edge is still on screen.
                dotView.selectIndex = position
            }
        })

        jumpOverAction.onClick {
            // Saving true here is what makes the check at the top of initView skip the pager on
            // the next launch.
            SharedPreferencesUtil.putValue("IS_POP_SPLASH_PAGE", true)

            val id = intent.data?.getQueryParameter("id") ?: ""
            startActivity(
                Intent(this, TabMainActivity::class.java).putExtras(
                    "informationId" to id
                )
            )
            finish()
        }

        nextPageAction.onClick {
            // lastIndex is 4 for five texts, so a tap on page 4 leaves the pager and a tap on
            // pages 0 to 3 advances by one.
            if (splashViewPager2.currentItem == splashTexts.lastIndex) {
                SharedPreferencesUtil.putValue("IS_POP_SPLASH_PAGE", true)

                val id = intent.data?.getQueryParameter("id") ?: ""
                startActivity(
                    Intent(this, TabMainActivity::class.java).putExtras(
                        "informationId" to id,
                        "gotoRegisterActivity" to true
                    )
                )
                finish()
            } else {
                splashViewPager2.currentItem = splashViewPager2.currentItem + 1
            }
        }
    }
}
