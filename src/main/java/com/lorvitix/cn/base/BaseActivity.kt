/*
 * A base activity that wraps each screen's own layout in a shared frame, runs the setup hooks in a
 * fixed order and offers helpers that restyle the frame's top bar. onCreate inflates the shared
 * frame, puts the subclass layout into its root_view container and sets the frame as content. It
 * then calls initObservable, initData, initTitleBarLayout(false) and initView, in that order. The
 * view model is created lazily from the optional class passed to the constructor, and the activity
 * is added to ActivityManagerUtil in initData and removed from it in onDestroy.
 */
package com.lorvitix.cn.base

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.lorvitix.cn.BaseApp
import com.lorvitix.cn.R
import com.lorvitix.cn.ui.dialog.showLoadingTipDialog
import com.lorvitix.cn.ui.photo.album.AlbumListActivity
import com.lorvitix.cn.utils.extension.alignToParent
import com.lorvitix.cn.utils.extension.getColorForId
import com.lorvitix.cn.utils.extension.layoutHeight
import com.lorvitix.cn.utils.extension.statusBarHeight
import com.lorvitix.cn.utils.extension.topMargin

/**
 * layoutId is the subclass's own layout; when modelClass is left null, viewModel stays null for
 * the whole lifetime.
 */
abstract class BaseActivity<TModel : ViewModel>(private val layoutId: Int, modelClass: Class<TModel>? = null) : QMUIActivity(),
    BaseView {

    /**
     * The shared frame is inflated without a parent on first access, which is in onCreate, and
     * every top bar helper finds its views through it.
     */
    val root by lazy {
        View.inflate(this, R.layout.base_activity_layout, null)
    }

    private val rootView by lazy {
        // root_view is passed only so the layout params are built for it; attachToRoot is false
        // because onCreate adds the view itself.
        this@BaseActivity.layoutInflater.inflate(layoutId, root.findViewById<FrameLayout>(R.id.root_view), false)
    }

    /**
     * Open so a subclass can point the title-bar and right-button helpers at a different bar view.
     */
    open val activityTabBar: View get() {
        return root.findViewById(R.id.topBar)
    }

    val viewModel: TModel? by lazy {
        // The factory is given this activity as owner, so the model lives in this activity's store
        // and gets a saved-state handle.
        modelClass?.let { ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this)).get(modelClass) }
    }

    /**
     * Every read shows the loading dialog when a model exists and returns the same instance as
     * viewModel; with no model it shows nothing and returns null.
     */
    val haveLoadingViewModel: TModel? get() {
        viewModel?.apply {
            this@BaseActivity.showLoadingTipDialog()
        }
        return viewModel
    }

    protected inline fun<reified OModel: ViewModel> getOtherViewModel(): OModel{
        // Uses the same factory and owner as viewModel, so models fetched here share that store.
        return ViewModelProvider(this, SavedStateViewModelFactory(BaseApp.application, this))[OModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //相册页面使用沉浸式全屏
        if (this is AlbumListActivity) {
            // requestFeature has to run before setContentView, which is why the immersive setup
            // comes before the content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            val version = Build.VERSION.SDK_INT
            if (version >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                val decorView = window.decorView
                // These layout flags let the content draw behind the status and navigation bars,
                // and the transparent colours below let it show through them.
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            }
        }

        // The subclass layout is put into the frame before setContentView, so both appear on
        // screen together.
        root.findViewById<FrameLayout>(R.id.root_view).addView(rootView)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        setContentView(root)
        initObservable()
        initData(savedInstanceState)
        // The title bar starts hidden, so a subclass that wants it must call
        // initTitleBarLayout(true) itself.
        initTitleBarLayout(false)
        initView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initData.
        ActivityManagerUtil.appManager.removeActivity(this)
    }

    //activity初始化数据
    override fun initData(savedInstanceState: Bundle?) {
        // A subclass that overrides initData must call super, or the activity is never added to
        // ActivityManagerUtil.
        ActivityManagerUtil.appManager.addActivity(this)
    }

    //初始化viewmodel的监听数据
    override fun initObservable() {
    }

    open fun initView() {

    }

    override fun useQMUISkinLayoutInflaterFactory(): Boolean {
        return false
    }


    /**
     * Returns SkinAppCompatDelegateImpl in place of the default delegate, and the QMUI skin
     * inflater factory above is switched off.
     */
    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    override fun initTitleBarLayout(isVisible: Boolean) {
        activityTabBar.apply {
            visibility = if (isVisible) {
                // The offsets are added to the current values, so each call with true adds one
                // more status bar height to the bar and to the back button.
                layoutHeight += statusBarHeight
                activityTabBar.findViewById<ImageView>(R.id.goBackImg).apply {
                    topMargin += statusBarHeight
                }
                activityTabBar.findViewById<ImageView>(R.id.goBackImg).apply {
                    onClick { onBackPressed() }
                }
                View.VISIBLE
            } else {
                View.GONE
            }

        }


    }


    /**
     * Copies parentLayout's current constraints, applies the alignToParent extension for that id,
     * and writes the result back.
     */
    private fun changeConstrainSet() {
        val constrainSet = ConstraintSet()
        constrainSet.clone(root.findViewById<ConstraintLayout>(R.id.parentLayout))
        constrainSet.alignToParent(R.id.parentLayout)
        constrainSet.applyTo(root.findViewById<ConstraintLayout>(R.id.parentLayout))
    }

    open fun setTopBarTransparent(alpha: Float = 1.0f, color: Int? = null) {
        // This reads R.id.topBar directly, not activityTabBar, so an overridden bar is not
        // affected.
        root.findViewById<View>(R.id.topBar).setBackgroundColor(
            QMUIColorHelper.setColorAlpha(
                color ?: 0xFFFFFF, alpha
            )
        )
        root.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine)
            .visibility = View.GONE

        changeConstrainSet()

    }

    /**
     * Takes a colour value, while setTopBarColorRes takes a resource id; both make the divider
     * transparent rather than gone, so it keeps its space.
     */
    fun setTopBarColor(color: Int = getColorForId(R.color.color_FFFFFF), needDividerLine: Boolean) {
        root.findViewById<View>(R.id.topBar).setBackgroundColor(color)
        if (!needDividerLine) {
            root.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine)
                .setBackgroundColor(getColorForId(R.color.color_transparent))
        }

    }

    fun setTopBarColorRes(color: Int = R.color.color_FFFFFF, needDividerLine: Boolean) {
        root.findViewById<View>(R.id.topBar).setBackgroundColor(getColorForId(color))
        if (!needDividerLine) {
            root.findViewById<View>(R.id.topBar).findViewById<View>(R.id.dividerLine)
                .setBackgroundResource(R.color.color_transparent)
        }

    }

    fun setTopBarRightTextButtonShow(text: String, textColor: Int? = null, block: (View) -> Unit) {
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).apply {
            visibility = View.VISIBLE
        }
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).apply {
            setTextColor(textColor ?: getColorForId(R.color.color_FBEBEF))
        }
        //设置textColor selector
        val states = arrayOfNulls<IntArray>(2)
        for (i in 0 until 2) {
            var intArray = intArrayOf()
            when (i) {
                0 -> {
                    intArray = intArrayOf(android.R.attr.state_enabled)
                }
                else -> {
                    intArray = intArrayOf()
                }
            }
            states[i] = intArray
        }
        val colorList = IntArray(2)
        for (i in 0 until 2) {
            when (i) {
                0 -> {
                    colorList[i] = textColor ?: getColorForId(R.color.color_FBEBEF)
                }
                else -> {
                    //未enabel的颜色
                    colorList[i] = Color.GRAY
                }
            }
        }

        val colorStateList = ColorStateList(states, colorList)
        // This replaces the plain text colour set just above.
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).setTextColor(
            colorStateList
        )

        activityTabBar.findViewById<TextView>(R.id.rightTextButton).text = text
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).onClick {
            block(it)
        }
    }

    fun setTopBarRightTextButtonEnable(enable: Boolean) {
        // Switching this to false shows the gray entry of the state list built in
        // setTopBarRightTextButtonShow.
        activityTabBar.findViewById<TextView>(R.id.rightTextButton).apply {
            isEnabled = enable
        }
    }

    fun setTopBarRightImageButtonShow(resId: Int, block: (View) -> Unit) {
        // This also makes the whole bar visible, overriding the GONE set in onCreate, but without
        // the status-bar offsets that initTitleBarLayout adds.
        activityTabBar.apply {
            visibility = View.VISIBLE
        }
        activityTabBar.findViewById<ImageView>(R.id.rightImageBtn).apply {
            visibility = View.VISIBLE
        }
        // resId is set as the button's background, not as its image source.
        activityTabBar.findViewById<ImageView>(R.id.rightImageBtn)
            .setBackgroundResource(resId)
        activityTabBar.findViewById<ImageView>(R.id.rightImageBtn).onClick {
            block(it)
        }

    }
}
