/*
 * Shows one theme's detail screen and lets the user download the theme, apply it, or see that it
 * is already in use. initView requests the detail, and three LiveData observers feed the results
 * back. The detail bean fills the carousel and the labels through the themeDetailData setter.
 * Download progress drives the circular bar and the button label, and a local-file check sets
 * localHaveTheme, whose setter picks the button state. The current theme id is kept in shared
 * preferences through currentUseThemeId, and each tap compares it with themeId.
 */
package com.lorvitix.cn.ui.mine.theme.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.PagerSnapHelper
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.lorvitix.cn.R
import com.lorvitix.cn.base.BaseActivity
import com.lorvitix.cn.model.theme.ThemeDetailBean
import com.lorvitix.cn.ui.mine.inventory.LinearDecoration
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.getDimen
import com.lorvitix.cn.utils.extension.getScreenWidth
import com.lorvitix.cn.utils.extension.layoutHeight
import com.lorvitix.cn.utils.extension.getStringTemplate
import com.lorvitix.cn.utils.extension.get
import com.lorvitix.cn.utils.extension.topMargin
import com.lorvitix.cn.utils.shared_preferences.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_theme_detail.*
import rxhttp.wrapper.entity.Progress
import skin.support.SkinCompatManager
import skin.support.content.res.SkinCompatResources

class ThemeDetailActivity :
    BaseActivity<ThemeDetailViewModel>(R.layout.activity_theme_detail, ThemeDetailViewModel::class.java) {
    /**
     * If the intent has no themeId extra, this becomes an empty string rather than null.
     */
    private val themeId: String by lazy {
        intent.get<String>("themeId") ?: ""
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        // Always passes true whatever isVisible is, so the title bar is set up as visible before
        // its views are restyled.
        super.initTitleBarLayout(true)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).text = getString(R.string.my_theme_detail)
        activityTabBar.findViewById<TextView>(R.id.centerTitle).setTextColor(getColorForId(R.color.color_FFFFFF))
        activityTabBar.findViewById<ImageView>(R.id.goBackImg)
            .setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.white_left_arrow))
        setTopBarTransparent(0f)
    }

    override fun initObservable() {
        viewModel?.apply {
            getMutableLiveData<ThemeDetailBean>(requestThemeDetailKey).observe(this@ThemeDetailActivity, Observer<ThemeDetailBean> {
                themeDetailData = it
            })
            getMutableLiveData<Progress>(getDownloadThemeProgressKey).observe(this@ThemeDetailActivity, Observer<Progress> {
                // A value of -1 is handled as a reset: the label goes back to the download text,
                // and the bar is cleared and hidden.
                if (it.progress == -1) {
                    downloadBtnText.text = "下载"
                    downLoadProgress.progress = 0
                    downLoadProgress.visibility = View.GONE
                } else {
                    downLoadProgress.visibility = View.VISIBLE
                    downLoadProgress.progress = it.progress
                    // On finish the label switches to the use text, but this observer never sets
                    // localHaveTheme. A tap on this screen still takes the download branch until
                    // that flag becomes true.
                    if (it.isFinish) {
                        downloadBtnText.text = getString(R.string.theme_use_btn_text)
                        downLoadProgress.visibility = View.GONE
                    }
                }
            })
            getMutableLiveData<Boolean>(getLocalHaveThemeByIdKey).observe(this@ThemeDetailActivity, Observer<Boolean> {
                localHaveTheme = it
            })
        }
    }

    override fun initView() {
        haveLoadingViewModel?.requestThemeDetail(themeId)
        // Adds the title bar's height to the existing margin, so the list starts below the bar.
        themeRecyclerView.topMargin = themeRecyclerView.topMargin + activityTabBar.layoutHeight
        themeRecyclerView.adapter = adapter
        themeRecyclerViewLayout.setBackgroundColor(
                SkinCompatResources.getColor(
                        this,
                        R.color.theme_detail_bg_color
                )
        )
        // The third argument is half of what is left after dp_180 is taken from the screen width.
        // For example, a 1080 px screen with dp_180 at 540 px gives 270.
        themeRecyclerView.addItemDecoration(
                LinearDecoration(
                        getDimen(R.dimen.dp_30).toInt(),
                        0,
                        (getScreenWidth() - getDimen(R.dimen.dp_180).toInt()) / 2
                )
        )
        // Makes scrolling settle on one item at a time, like a pager.
        snapHelper.attachToRecyclerView(themeRecyclerView)
        downLoadProgress.setType(QMUIProgressBar.TYPE_CIRCLE)
        downloadBtn.onClick {
            // If this theme is already current, the tap only stores the id again and locks the
            // button in its in-use state.
            if (currentUseThemeId == themeId) {
                SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID", themeId)
                downloadBtnText.text = getString(R.string.theme_be_using_btn_text)
                it.setBackgroundColor(SkinCompatResources.getColor(this, R.color.color_80779B))
                it.isEnabled = false
            } else {
                // A theme already on disk is applied and saved as current. Otherwise a download
                // starts with the bean's androidSkin, or with an empty string if the detail has
                // not arrived yet.
                if (localHaveTheme) {
                    // The skin name is the theme id: the loader reads the file the download wrote.
                    // No listener is passed, so the load result is not seen here.
                    SkinCompatManager.getInstance().loadSkin(themeId,null, SkinCompatManager.SKIN_LOADER_STRATEGY_EXTERNAL)
                    currentUseThemeId = themeId
                    downloadBtnText.text = getString(R.string.theme_be_using_btn_text)
                } else {
                    viewModel?.downLoadTheme(themeId, themeDetailData?.androidSkin ?: "")
                }
            }
        }

    }

    private val adapter: ThemeDetailListAdapter by lazy { ThemeDetailListAdapter() }

    private val snapHelper: PagerSnapHelper by lazy { PagerSnapHelper() }

    /**
     * Reads fall back to "1" when nothing is stored or the stored value is null.
     */
    private var currentUseThemeId: String
        get() = SharedPreferencesUtil.getValue("CURRENT_USER_THEME_ID", "1") as String? ?: "1"
        set(value) {
            SharedPreferencesUtil.putValue("CURRENT_USER_THEME_ID", value)
        }

    /**
     * The setter runs for each value the local-check LiveData emits. If this theme is current, the
     * button is disabled as in use whatever the value. Otherwise true switches the label to the
     * use text and false leaves it unchanged.
     */
    private var localHaveTheme: Boolean = false
        set(value) {
            if (currentUseThemeId == themeId) {
                downloadBtnText.text = getString(R.string.theme_be_using_btn_text)
                downloadBtn.setBackgroundColor(SkinCompatResources.getColor(this, R.color.color_80779B))
                downloadBtn.isEnabled = false
            } else {
                if (value) {
                    downloadBtnText.text = getString(R.string.theme_use_btn_text)
                }
            }
            field = value
        }

    /**
     * The setter refreshes the carousel and the text views before the bean is stored. For a null
     * bean, the title and introduction are set to null, and the size template receives the text
     * "null".
     */
    private var themeDetailData: ThemeDetailBean? = null
        set(value) {
            adapter.setNewData(value?.demoImgJson?.toMutableList())
            themeTitle.text = value?.name
            themeIntroduction.text = value?.introduction
            themePackageSize.text =
                    getStringTemplate(R.string.theme_size_theme_template, value?.androidFileSize.toString())
            field = value
        }
}
